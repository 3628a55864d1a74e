/*
 * Shows each string of a list as one row in the platform's one-line list layout and passes row
 * taps to an optional listener as adapter positions. The constructor keeps the caller's list
 * reference, and every count and bind reads it again, so entries the caller adds appear once it
 * notifies the adapter. Rows follow list order; the adapter itself does not reorder them.
 */
package com.solrivo.qrcodescan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row of text per history entry; the list is shared with the caller, who notifies changes.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    /**
     * Used only to get a LayoutInflater for new rows.
     */
    private Context context;
    private ArrayList<String> results;
    /**
     * Stays null until setOnItemClickListener is called; taps before then do nothing.
     */
    private OnItemClickListener listener;

    public HistoryAdapter(Context context, ArrayList<String> results) {
        this.context = context;
        this.results = results;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Row position maps straight to list index, so row 0 is results.get(0).
        holder.text.setText(results.get(position));
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        ViewHolder(View view) {
            super(view);
            // text1 is the single TextView in simple_list_item_1.
            text = view.findViewById(android.R.id.text1);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after rows exist still gets
                    // their taps.
                    if (listener != null) {
                        // During a pending removal this can be RecyclerView.NO_POSITION (-1); it
                        // is passed on as is.
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
