/*
 * Drives the code-scanning screen with made-up camera frames. A blank frame must leave the result
 * empty while the screen keeps asking for frames, and a frame that carries a QR code must put the
 * encoded text on screen. frame builds each preview buffer. The test opens the camera by replaying
 * the surface callbacks, then feeds frames one at a time through the camera shadow.
 */
package com.selneria.android.toys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selneria.android.toys.zxing.MipcaActivityCapture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class ScannerTest extends ServerTest {

    /** A camera preview frame (NV21) with the code drawn in its middle. */
    private static byte[] frame(int w, int h, String text) throws Exception {
        // NV21 holds a full luma plane of w*h bytes, then interleaved chroma half that size; for
        // example, 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] data = new byte[w * h * 3 / 2];
        Arrays.fill(data, (byte) 255);
        // Chroma 128 means no colour, so the picture is plain white and only the luma bytes carry
        // the code.
        Arrays.fill(data, w * h, data.length, (byte) 128);
        if (text != null) {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            // Centres the 200-pixel code; w and h must be at least 200 or the offsets go negative.
            int x0 = (w - 200) / 2, y0 = (h - 200) / 2;
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    data[(y0 + y) * w + x0 + x] = (byte) (m.get(x, y) ? 0 : 255);
                }
            }
        }
        return data;
    }

    @Test
    public void previewFramesAreDecodedUntilACodeShows() throws Exception {
        MipcaActivityCapture a = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        SurfaceView preview = (SurfaceView) a.findViewById(R.id.preview_view);
        // Calling surfaceCreated on every registered callback stands in for the device creating
        // the surface, which is what makes the screen open its camera.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(a, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        final TextView result = (TextView) a.findViewById(R.id.result_text);

        shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, null));
        camera.setOneShotPreviewCallback(null); // a one-shot callback is spent on its frame
        // A null field would mean the screen stopped listening after the blank frame; it must
        // register a new one-shot callback for decoding to go on.
        waitFor("the next frame asked for", () -> ReflectionHelpers.<Object>getField(shadowOf(camera), "previewCallback") != null);
        assertEquals("", result.getText().toString());

        shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, "https://toys.example/t/42"));
        waitFor("the decoded text", () -> result.getText().length() > 0);
        assertEquals("https://toys.example/t/42", result.getText().toString());
    }
}
