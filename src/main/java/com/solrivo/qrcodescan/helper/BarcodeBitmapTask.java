/*
 * Renders text as a QR code or Code 128 bitmap off the main thread using ZXing, then hands it to
 * an optional callback on the main thread. A caller sets the callback and calls one content
 * setter, which also picks the mode, and then executes the task. doInBackground forwards to
 * generateBitmap and onPostExecute to deliverResult. Any encoding failure reaches the callback as
 * a null bitmap.
 */
package com.solrivo.qrcodescan.helper;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;

public class BarcodeBitmapTask extends AsyncTask<Void, Void, Bitmap> {

    public static final int MODE_QR = 0;
    public static final int MODE_BARCODE = 1;

    /**
     * Set by the content setter of this task alone.
     */
    private int mode;
    private String content;
    private BitmapCallback callback;

    /**
     * Returns null when ZXing rejects the input with IllegalArgumentException, while a
     * WriterException propagates to generateBitmap.
     */
    private Bitmap encodeQrCode (String content) throws WriterException {

        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, 1080, 1080, null);
        } catch (IllegalArgumentException e) {

            return null;
        }

        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();

        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {

            // Row-major layout: pixel (x, y) sits at y * width + x, so with width 1080, y = 2 and
            // x = 5 land at index 2165.
            int offset = y * width;
            for (int x = 0; x < width; x++) {

                pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, 1080, 0, 0, width, height);

        return bmp;
    }

    private Bitmap encodeCode128 (String content) throws WriterException {

        // Content is percent-encoded first, so a space becomes %20 and the bars carry the encoded
        // text rather than the raw input.
        String encodedContent = Uri.encode(content);

        // Height 1 gives a single-row matrix; the bar height comes from height below.
        BitMatrix bitMatrix = new MultiFormatWriter().encode(encodedContent, BarcodeFormat.CODE_128, 1080, 1);

        int width = bitMatrix.getWidth();
        // Fixed bar height in pixels, independent of the single-row matrix.
        int height = 640;

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Stretch each module of the single-row matrix into a full-height bar
        for (int i=0;i<width;i++) {

            int[] colors = new int[height];
            Arrays.fill(colors, bitMatrix.get(i, 0) ? Color.BLACK : Color.WHITE);
            // Writes one column of height pixels at x = i, using a stride of 1.
            bmp.setPixels(colors, 0, 1, i, 0, 1, height);
        }
        return bmp;
    }

    protected Bitmap generateBitmap (Void...params) {

        Bitmap bmp;

        try {

            // If neither content setter was called, mode keeps its default of 0 and the QR path is
            // taken.
            bmp = (mode == MODE_QR) ? encodeQrCode (content) : encodeCode128 (content);
        } catch (Exception e) {

            // Catching every exception means the callback receives null instead of the task
            // failing.
            e.printStackTrace ();
            bmp = null;
        }
        return bmp;
    }

    protected void deliverResult(Bitmap bitmap) {

        super.onPostExecute (bitmap);
        // With no callback set, the finished bitmap is simply dropped.
        if (callback != null) {

            callback.onBitmapReady (bitmap);
        }
    }

    public void setCallback (BitmapCallback callback) {

        this.callback = callback;
    }

    public void setQrContent (final String content) {

        this.content = content;
        mode = MODE_QR;
    }

    public void setBarcodeContent (final String content) {

        this.content = content;
        mode = MODE_BARCODE;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {

        return generateBitmap (voids);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        deliverResult (bitmap);
    }

    public interface BitmapCallback {

        void onBitmapReady (Bitmap bitmap);
    }
}
