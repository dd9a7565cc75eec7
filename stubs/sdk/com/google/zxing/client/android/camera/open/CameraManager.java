package com.google.zxing.client.android.camera.open;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the QR reader library's CameraManager (not served by any registry), playing the
 * camera device on the JVM host. The camera exists when the system property camera.picture names
 * a PNG/JPEG file; each startPreview reads that picture and posts it to the preview callback on
 * the main looper as one NV21 frame (no file readable: no frame). It paints nothing on the preview
 * display.
 */
public final class CameraManager {
    public interface PreviewCallback {
        void onPreviewFrame(byte[] nv21, int width, int height);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean open;
    private PreviewCallback callback;

    public CameraManager(Context context) {
    }

    /** Opens the camera on the given preview display; throws when the host has no camera (camera.picture unset). */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (System.getProperty("camera.picture", "").isEmpty()) throw new IOException("no camera: camera.picture is not set");
        open = true;
    }

    public synchronized void closeDriver() {
        stopPreview();
        open = false;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized void setPreviewCallback(PreviewCallback callback) {
        this.callback = callback;
    }

    public synchronized void startPreview() {
        if (!open) return;
        handler.removeCallbacksAndMessages(null);
        String path = System.getProperty("camera.picture");
        final BufferedImage picture;
        try {
            picture = ImageIO.read(new File(path));
            if (picture == null) throw new IOException("not a PNG/JPEG picture");
        } catch (IOException e) {
            Log.w("CameraManager", "camera.picture " + path + ": " + e.getMessage());
            return;
        }
        final byte[] frame = nv21(picture);
        handler.post(new Runnable() {
            @Override
            public void run() {
                PreviewCallback cb = callback;
                if (cb != null) cb.onPreviewFrame(frame, picture.getWidth(), picture.getHeight());
            }
        });
    }

    public synchronized void stopPreview() {
        handler.removeCallbacksAndMessages(null);
    }

    /** Y plane (BT.601 luma, transparent pixels over white) followed by neutral interleaved VU. */
    private static byte[] nv21(BufferedImage image) {
        int w = image.getWidth(), h = image.getHeight(), y = w * h;
        byte[] out = new byte[y + 2 * ((w + 1) / 2) * ((h + 1) / 2)];
        for (int i = 0; i < y; i++) {
            int argb = image.getRGB(i % w, i / w), a = argb >>> 24;
            int luma = (299 * (argb >> 16 & 255) + 587 * (argb >> 8 & 255) + 114 * (argb & 255)) / 1000;
            out[i] = (byte) ((luma * a + 255 * (255 - a)) / 255);
        }
        java.util.Arrays.fill(out, y, out.length, (byte) 128);
        return out;
    }
}
