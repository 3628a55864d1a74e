/*
 * Turns typed text into a QR code or a barcode image as the user types, and lets the latest image
 * be saved or shared. Each text change starts a BarcodeBitmapTask, and its callback shows the
 * image only if the mode and the text still match what is on screen. An accepted callback stores
 * the bitmap and its text, which the save and share buttons hand to ImageSaveTask. The mode is
 * static, so it survives into new instances of the fragment. The switcher clears the input, flips
 * the mode and redraws through prepare.
 */
package com.solrivo.qrcodescan.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.solrivo.qrcodescan.R;
import com.solrivo.qrcodescan.constants.Constants;
import com.solrivo.qrcodescan.helper.BarcodeBitmapTask;
import com.solrivo.qrcodescan.helper.ImageSaveTask;
import com.solrivo.qrcodescan.helper.Toaster;

public class GenerateFragment extends Fragment {
    /**
     * Static, so it is shared by every instance for the life of the process; prepare reads it so a
     * recreated fragment resumes the last chosen mode.
     */
    private static int mode = BarcodeBitmapTask.MODE_QR;
    private Context context;
    private Activity activity;
    private EditText inputText;
    private ImageButton switcher;
    private ImageView outputImage;
    private FloatingActionButton saveButton, shareButton;
    /**
     * Set only together with content, in an accepted bitmap callback; the save and share buttons
     * first appear only after that, so their clicks have a bitmap to use.
     */
    private Bitmap bitmap;
    /**
     * The text the current bitmap was made from, passed to ImageSaveTask as the file name.
     */
    private String content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run first, because prepare and setupListeners both use the view fields it
        // fills.
        View view = inflater.inflate(R.layout.fragment_generate, container, false);
        bindViews(view);
        prepare();
        setupListeners();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is fetched here, before onCreateView, so the toasts and listeners set up
        // later already have their contexts.
        initContext();
    }

    private void initContext() {
        activity = getActivity();
        // Most toasts use the application context; the share-path toast uses the activity itself.
        context = activity.getApplicationContext();
    }

    /**
     * Shows the switcher icon, hint and placeholder of the current mode, which may have been
     * chosen in an earlier instance. The switcher icon shows the mode you would switch to, not the
     * current one.
     */
    private void prepare() {
        if (mode == BarcodeBitmapTask.MODE_QR) {
            switcher.setImageResource(R.drawable.ic_barcode_button);
            inputText.setHint(R.string.type_here_qr);
            outputImage.setImageResource(R.drawable.ic_qr_placeholder);
        } else {
            switcher.setImageResource(R.drawable.ic_qr_button);
            inputText.setHint(R.string.type_here_bar);
            outputImage.setImageResource(R.drawable.ic_bar_placeholder);
        }
    }

    private void setupListeners() {
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke starts a new bitmap task; a callback for text or a mode that has
                // since changed is dropped.
                if (s.length() != 0) {
                    generateCode(s.toString());
                } else {
                    // Emptying the field hides the buttons and restores the placeholder, but the
                    // last bitmap and content stay in the fields until a new bitmap is accepted.
                    saveButton.hide();
                    shareButton.hide();
                    if (mode == BarcodeBitmapTask.MODE_QR) {
                        outputImage.setImageResource(R.drawable.ic_qr_placeholder);
                    } else {
                        outputImage.setImageResource(R.drawable.ic_bar_placeholder);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        switcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text before flipping the mode makes any callback still pending fail
                // the text check, because its text no longer matches the now empty field.
                inputText.setText("");
                saveButton.hide();
                shareButton.hide();
                if (mode == BarcodeBitmapTask.MODE_QR) {
                    mode = BarcodeBitmapTask.MODE_BARCODE;
                } else {
                    mode = BarcodeBitmapTask.MODE_QR;
                }
                // Redraws the icon, hint and placeholder for the new mode.
                prepare();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOrSave(false, content, bitmap);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOrSave(true, content, bitmap);
            }
        });
    }

    private void bindViews(View view) {
        inputText = view.findViewById(R.id.inputText);
        outputImage = view.findViewById(R.id.outputBitmap);
        switcher = view.findViewById(R.id.switcher);
        saveButton = view.findViewById(R.id.save);
        shareButton = view.findViewById(R.id.share);
        saveButton.hide();
        shareButton.hide();
    }

    /**
     * The share flag only picks which toasts appear; both paths run the same ImageSaveTask on the
     * given name and bitmap.
     */
    private void shareOrSave(final boolean share, String fileName, final Bitmap bitmap) {
        if(share)
            Toaster.show(context, getString(R.string.preparing));
        else
            Toaster.show(context, getString(R.string.saving));

        ImageSaveTask task = new ImageSaveTask(fileName, bitmap);
        task.setCallback(new ImageSaveTask.ImageSaveCallback() {
            @Override
            public void onImageSaved(String filePath) {
                // A null path means nothing was written. On share, the returned path is only shown
                // as a toast.
                if(filePath == null)
                    Toaster.show(context, getString(R.string.save_failed));
                else if(share)
                    Toaster.show(activity, filePath);
                else
                    Toaster.show(context, getString(R.string.saved_to) + "'" + Constants.appName + "' "
                            + getString(R.string.directory_in));
            }
        });
        task.execute();
    }

    private void generateCode(final String text) {
        // The mode is captured when the task starts so the callback can tell if the user switched
        // while it ran. For example, type "a" in QR mode and switch to barcode before the
        // callback: taskMode is QR and mode is BARCODE, so the image is dropped.
        final int taskMode = mode;
        BarcodeBitmapTask task = new BarcodeBitmapTask();
        if (mode == BarcodeBitmapTask.MODE_BARCODE) {
            task.setBarcodeContent(text);
        } else {
            task.setQrContent(text);
        }

        task.setCallback(new BarcodeBitmapTask.BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // The text check also orders results. If "a" and then "ab" are typed quickly, the
                // callback for "a" finds "ab" in the field and returns, so an older image never
                // replaces a newer one, even if it arrives later.
                if (taskMode != mode || !text.equals(inputText.getText().toString())) {
                    return;
                }
                GenerateFragment.this.bitmap = bitmap;
                content = text;
                outputImage.setImageBitmap(bitmap);
                // The buttons are shown only when hidden, so each keystroke does not call show
                // again.
                if(!saveButton.isShown()){
                    saveButton.show();
                    shareButton.show();
                }
            }
        });
        task.execute();
    }
}
