/*
 * Robolectric tests of the Generate page, each starting from reset statics and granted permissions
 * before opening page 1. Typed text must produce an image that ZXing decodes back to the input,
 * and clearing it must restore the placeholder and hide the buttons. The switcher must move to
 * Code 128 and stay there on a new activity. Save and share must write a PNG named after the text,
 * and a save that cannot write must report failure instead of success. Each test waits on the main
 * looper for the bitmap and toasts, because generation and saving finish asynchronously.
 */
package com.solrivo.qrcodescan;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.solrivo.qrcodescan.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.solrivo.qrcodescan.AppTestSupport.iconOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs the tests on Robolectric's simulated Android framework instead of a device.
 */
@RunWith(RobolectricTestRunner.class)
public class GenerateFragmentTest {
    /**
     * These fields are reassigned by openGeneratePage, so after a reopen they point at the new
     * activity's views.
     */
    private MainActivity activity;
    private EditText input;
    private ImageView output;

    @Before
    public void setUp() {
        AppTestSupport.startFresh();
        // startFresh must run first so the fragment reads the QR mode, not one left over from an
        // earlier test.
        openGeneratePage();
    }

    private void openGeneratePage() {
        // Page 1 is the Generate page in MainActivity's getItem.
        activity = AppTestSupport.openPage(1);
        input = activity.findViewById(R.id.inputText);
        output = activity.findViewById(R.id.outputBitmap);
    }

    /**
     * Types the text and waits for its image, which is then read back as a camera would.
     */
    private String typeAndDecode(String text) throws Exception {
        input.setText(text);
        // The save button's visibility is checked too, so the wait ends only after generation has
        // finished, not on any bitmap drawable.
        AppTestSupport.waitFor(() -> output.getDrawable() instanceof BitmapDrawable
                && activity.findViewById(R.id.save).getVisibility() == View.VISIBLE);
        Bitmap bitmap = ((BitmapDrawable) output.getDrawable()).getBitmap();
        // One ARGB int per pixel, read with a row stride equal to the width.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // MultiFormatReader tries every supported format, so the same helper reads QR and Code
        // 128; if nothing is found, decode throws and the test fails.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * True only when both buttons are hidden, so a partly reset page keeps the wait going.
     */
    private boolean buttonsHidden() {
        return activity.findViewById(R.id.save).getVisibility() != View.VISIBLE
                && activity.findViewById(R.id.share).getVisibility() != View.VISIBLE;
    }

    @Test
    public void typedTextBecomesQrCodeAndClearingRestoresPlaceholder() throws Exception {
        // Before any input, the output shows the QR placeholder resource.
        assertEquals(R.drawable.ic_qr_placeholder, iconOf(output));
        assertEquals("Hello QR", typeAndDecode("Hello QR"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share).getVisibility());

        // Empty text must take the page back to its idle state, not encode an empty code.
        input.setText("");
        AppTestSupport.waitFor(this::buttonsHidden);
        assertEquals(R.drawable.ic_qr_placeholder, iconOf(output));
    }

    @Test
    public void switcherMakesCode128AndItsModeOutlivesThePage() throws Exception {
        // One click from the reset QR mode selects Code 128; the switcher then shows the QR icon,
        // and the hint and placeholder change to their bar-code versions.
        activity.findViewById(R.id.switcher).performClick();
        assertEquals(R.drawable.ic_qr_button, iconOf(activity.findViewById(R.id.switcher)));
        assertEquals(activity.getString(R.string.type_here_bar), input.getHint().toString());
        assertEquals(R.drawable.ic_bar_placeholder, iconOf(output));
        // The barcode holds the URI-encoded text: "Shelf 4/B" decodes as "Shelf%204%2FB", since
        // Uri.encode escapes the space and the slash.
        assertEquals(Uri.encode("Shelf 4/B"), typeAndDecode("Shelf 4/B"));

        // A new activity and fragment still show bar mode, because the mode is the static field
        // that startFresh resets.
        openGeneratePage();
        assertEquals(R.drawable.ic_qr_button, iconOf(activity.findViewById(R.id.switcher)));
        assertEquals(activity.getString(R.string.type_here_bar), input.getHint().toString());
        assertEquals(R.drawable.ic_bar_placeholder, iconOf(output));
    }

    @Test
    public void saveAndShareWritePngNamedAfterText() throws Exception {
        typeAndDecode("Shelf 4/B");
        // The slash in the text becomes a backslash in the file name, so "Shelf 4/B" gives one
        // file, "Shelf 4\B.png", in the folder rather than a subfolder.
        File png = new File(Environment.getExternalStorageDirectory(), "QR and Barcode/Shelf 4\\B.png");

        activity.findViewById(R.id.save).performClick();
        // Success is seen only through this toast, so the wait ends once saving has finished.
        AppTestSupport.waitFor(() -> "Saved to 'QR and Barcode' folder in storage".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(png.length() > 0);

        // Deleting the saved file makes the share check below prove that share writes the PNG
        // itself.
        assertTrue(png.delete());
        activity.findViewById(R.id.share).performClick();
        // On success, share reports the written file's path in a toast.
        AppTestSupport.waitFor(() -> png.getPath().equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(png.length() > 0);
    }

    @Test
    public void failedSaveIsNotReportedAsSaved() throws Exception {
        typeAndDecode("Shelf 4/B");
        // A plain file where the folder should be makes the write fail
        assertTrue(new File(Environment.getExternalStorageDirectory(), "QR and Barcode").createNewFile());

        // The only toast accepted is the failure message, so a success toast here would make the
        // wait time out.
        activity.findViewById(R.id.save).performClick();
        AppTestSupport.waitFor(() -> "Could not save the image".equals(ShadowToast.getTextOfLatestToast()));
    }
}
