/*
 * Lists past scan results that the scan screen stored under "result_list", newest first, and shows
 * an empty-state view when there are none. The list is read once, when the view is created.
 * Tapping an entry shows its full text.
 */
package com.solrivo.qrcodescan.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrivo.qrcodescan.R;
import com.solrivo.qrcodescan.adapter.HistoryAdapter;
import com.solrivo.qrcodescan.storage.Preferences;
import com.solrivo.qrcodescan.helper.Toaster;

import java.util.ArrayList;
import java.util.Collections;

public class HistoryFragment extends Fragment {
    private Context context;
    private Activity activity;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private ArrayList<String> results;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        bindViews(view);
        setupList();
        setupListeners();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContext();
    }

    private void initContext() {
        activity = getActivity();
        context = activity.getApplicationContext();
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.noResultView);
    }

    private void setupList() {
        // The adapter is given this same list object, so the entries added and the reversal below
        // reach it through notifyDataSetChanged.
        results = new ArrayList<>();
        adapter = new HistoryAdapter(context, results);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        // getStringList returns an empty list when the key was never written, which leads to the
        // empty-state branch.
        results.addAll(Preferences.getInstance(context).getStringList("result_list"));
        if (results.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // Newest results first
        Collections.reverse(results);
        // Needed because the list was filled and reordered after being handed to the adapter.
        adapter.notifyDataSetChanged();
    }

    private void setupListeners() {
        adapter.setOnItemClickListener(new HistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position is looked up in the reversed list, the same list the adapter holds.
                Toaster.showText(context, results.get(position));
            }
        });
    }
}
