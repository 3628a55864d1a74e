package com.solrivo.qrcodescan.helper;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import com.solrivo.qrcodescan.constants.Constants;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes a bitmap as PNG into an app folder on external storage and reports the path on the main
 * thread, or null if writing failed.
 */
public class ImageSaveTask extends AsyncTask<Void, Void, String> {

    private ImageSaveCallback callback;

    private String fileName;
    private Bitmap bitmap;

    public ImageSaveTask (String fileName, Bitmap bitmap) {

        this.fileName = fileName;
        this.bitmap = bitmap;
    }

    private String saveBitmap (Bitmap bitmap, String fileName) {

        String filePath = buildFilePath (fileName);
        try (FileOutputStream fileOutputStream = new FileOutputStream (filePath)) {
            if (!bitmap.compress (Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {

                return null;
            }
        } catch (Exception e) {

            e.printStackTrace ();
            // No path is returned when writing failed, so a returned path is a written file.
            return null;
        }
        return filePath;
    }

    private String buildFilePath (String fileName) {

        // The folder under external storage is created on first save.
        File dir = new File (Environment.getExternalStorageDirectory ().getPath (), Constants.appName);
        if (!dir.exists ()) {
            dir.mkdirs ();
        }

        // Slashes would be taken as directory separators
        if (fileName.contains ("/")) {
            fileName = fileName.replace ("/", "\\");
        }

        // For example "a/b" becomes "<dir>/a\b.png"; an existing file with that name is
        // overwritten.
        return dir.getAbsolutePath () + "/" + fileName + ".png";
    }

    protected String saveImage (Void...params) {

        return saveBitmap (bitmap, fileName);
    }

    public void setCallback (ImageSaveCallback callback) {

        this.callback = callback;
    }

    protected void deliverResult (String filePath) {

        super.onPostExecute (filePath);
        if (callback != null) {

            callback.onImageSaved (filePath);
        }
    }

    @Override
    protected String doInBackground (Void... voids) {

        return saveImage (voids);
    }

    @Override
    protected void onPostExecute (String filePath) {

        deliverResult (filePath);
    }

    public interface ImageSaveCallback {

        void onImageSaved (String filePath);
    }
}
