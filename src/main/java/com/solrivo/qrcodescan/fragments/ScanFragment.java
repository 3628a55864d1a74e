/*
 * Runs the camera scanner, appends each decoded text to the stored history, then opens the result
 * screen. onCreate reads the flash, autofocus and camera settings from Preferences and creates the
 * scanner view once. The buttons toggle these settings and write them back at once. The scanner
 * view is reattached to the content frame and its camera restarted on every onResume, and stopped
 * on onPause. When the page is hidden, the flash is switched off.
 */
package com.solrivo.qrcodescan.fragments;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.solrivo.qrcodescan.R;
import com.solrivo.qrcodescan.activity.ResultActivity;
import com.solrivo.qrcodescan.storage.Preferences;
import com.solrivo.qrcodescan.helper.Navigator;
import com.solrivo.qrcodescan.helper.Toaster;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import java.util.ArrayList;
import java.util.List;

public class ScanFragment extends Fragment {
    private Context context;
    private Activity activity;
    private ZXingScannerView scannerView;
    private FloatingActionButton flashButton, focusButton, switchButton;
    private boolean flash, autoFocus;
    private ViewGroup contentFrame;
    /**
     * The front and back ids stay 0 if no camera of that facing exists. On a device with only a
     * back camera at 0, both are 0, so switching keeps camera 0.
     */
    private int cameraId, frontCameraId, backCameraId;
    private ArrayList<Integer> formatIndexes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan, container, false);
        bindViews(view);
        setupListeners();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadSettings must run first, because it sets the activity that the scanner view is built
        // with.
        loadSettings();

        scannerView = new ZXingScannerView(activity);
        // formatIndexes is still null here, so the scanner starts with every format.
        updateFormats();
    }

    private void loadSettings() {
        activity = getActivity();
        context = activity.getApplicationContext();
        flash = Preferences.getInstance(context).getBoolean("flash", false);
        autoFocus = Preferences.getInstance(context).getBoolean("focus", true);
        // getInt gives -1 when no camera was ever stored.
        cameraId = Preferences.getInstance(context).getInt("cam_id");
        // Cameras are detected first, so an unset value falls back to the detected back camera.
        detectCameras();
        if (cameraId == -1) {
            cameraId = backCameraId;
        }
    }

    private void setupListeners() {
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlash();
            }
        });

        focusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFocus();
            }
        });

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });

        scannerView.setResultHandler(new ZXingScannerView.ResultHandler() {
            @Override
            public void handleResult(Result result) {
                String resultString = result.getText();
                // Read, append and write back: the whole history is rewritten as one string on
                // each scan.
                ArrayList<String> list = Preferences.getInstance(context).getStringList("result_list");
                list.add(resultString);
                Preferences.getInstance(context).putStringList("result_list", list);

                // Hands this handler back to the view so it keeps decoding after the result. The
                // call below passes no text, so the result is kept only through the stored list.
                scannerView.resumeCameraPreview(this);
                Navigator.getInstance().openActivity(activity, ResultActivity.class, false);
            }
        });
    }

    private void bindViews(View view) {
        contentFrame = view.findViewById(R.id.content_frame);
        flashButton = view.findViewById(R.id.flash);
        focusButton = view.findViewById(R.id.focus);
        switchButton = view.findViewById(R.id.camera);
        // The icons reflect the flash and focus values that onCreate already loaded.
        updateButtonIcons();
    }

    public void updateFormats() {
        List<BarcodeFormat> formats = new ArrayList<>();
        // A null or empty list selects every format. Otherwise each entry is an index into
        // ALL_FORMATS, so [0, 2] picks the first and third formats.
        if (formatIndexes == null || formatIndexes.isEmpty()) {
            formatIndexes = new ArrayList<>();
            for (int i = 0; i < ZXingScannerView.ALL_FORMATS.size(); i++) {
                formatIndexes.add(i);
            }
        }
        for (int index : formatIndexes) {
            formats.add(ZXingScannerView.ALL_FORMATS.get(index));
        }
        // Guarded because this public method can be called before onCreate creates the view.
        if (scannerView != null) {
            scannerView.setFormats(formats);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before onCreate, when the scanner view is still null.
        if (scannerView != null) {
            if (isVisibleToUser) {
                scannerView.setFlash(flash);
            } else {
                scannerView.setFlash(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        attachScanner();
    }

    private void attachScanner() {
        if (scannerView != null) {
            // A View can have only one parent, so it is detached from any earlier frame before
            // being added again; adding it while it still has a parent throws.
            if (scannerView.getParent() != null) {
                ((ViewGroup) scannerView.getParent()).removeView(scannerView);
            }

            contentFrame.addView(scannerView);
            if (scannerView.isActivated()) {
                scannerView.stopCamera();
            }
            // The flash and focus settings are applied after the camera starts.
            scannerView.startCamera(cameraId);
            scannerView.setFlash(flash);
            scannerView.setAutoFocus(autoFocus);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (scannerView != null) {
            scannerView.stopCamera();
        }
    }

    private void toggleFlash() {
        if (flash) {
            flash = false;
            // The icon shows the action the next tap will take, so flash on shows the flash-off
            // icon.
            flashButton.setImageResource(R.drawable.ic_flash_on);
        } else {
            flash = true;
            flashButton.setImageResource(R.drawable.ic_flash_off);
        }
        Preferences.getInstance(context).putBoolean("flash", flash);
        scannerView.setFlash(flash);
    }

    private void toggleFocus() {
        if (autoFocus) {
            autoFocus = false;
            focusButton.setImageResource(R.drawable.ic_focus_on);
            Toaster.show(context, getString(R.string.autofocus_off));
        } else {
            autoFocus = true;
            focusButton.setImageResource(R.drawable.ic_focus_off);
            Toaster.show(context, getString(R.string.autofocus_on));
        }
        Preferences.getInstance(context).putBoolean("focus", autoFocus);
        scannerView.setAutoFocus(autoFocus);
    }

    private void switchCamera() {
        // Any id other than the back camera, such as a stored front id, switches to the back
        // camera.
        if (cameraId == backCameraId) {
            cameraId = frontCameraId;
        } else {
            cameraId = backCameraId;
        }
        Preferences.getInstance(context).putInt("cam_id", cameraId);
        // The camera is restarted so the new id takes effect at once.
        scannerView.stopCamera();
        scannerView.startCamera(cameraId);
    }

    private void updateButtonIcons() {
        if (flash) {
            flashButton.setImageResource(R.drawable.ic_flash_off);
        } else {
            flashButton.setImageResource(R.drawable.ic_flash_on);
        }

        if (autoFocus) {
            focusButton.setImageResource(R.drawable.ic_focus_off);
        } else {
            focusButton.setImageResource(R.drawable.ic_focus_on);
        }
    }

    private void detectCameras() {
        int numberOfCameras = Camera.getNumberOfCameras();
        // If several cameras share a facing, the last one wins. With cameras 0 back, 1 front and 2
        // back, backCameraId ends as 2.
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backCameraId = i;
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCameraId = i;
            }
        }
    }
}
