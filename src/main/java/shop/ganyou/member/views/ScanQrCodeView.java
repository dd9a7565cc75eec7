package shop.ganyou.member.views;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.camera.open.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.Collections;

/**
 * Camera preview that reads QR codes. The camera is opened when the view is created (it needs the
 * CAMERA permission), so the owner only starts and stops the preview; a camera that cannot be
 * opened is reported once a listener is set, and getCameraManager() then returns null. Each
 * preview frame is decoded with zxing and the result goes to the listener.
 */
public class ScanQrCodeView extends FrameLayout implements CameraManager.PreviewCallback {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);

        void QRCodeNotFoundOnCamImage();

        void cameraNotFound();

        void cameraNotOpen();
    }

    private final QRCodeReader reader = new QRCodeReader();
    private CameraManager cameraManager;
    private OnQRCodeReadListener listener;
    /** 0 when the camera is open, else 1 (no camera) or 2 (no permission), reported to the listener. */
    private int failure;

    public ScanQrCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView preview = new SurfaceView(context);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (isInEditMode()) return;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            failure = 2;
            return;
        }
        CameraManager camera = new CameraManager(context);
        try {
            camera.openDriver(preview.getHolder());
            camera.setPreviewCallback(this);
            cameraManager = camera;
        } catch (IOException | RuntimeException e) {
            failure = 1;
        }
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
        if (listener != null && failure == 1) listener.cameraNotFound();
        if (listener != null && failure == 2) listener.cameraNotOpen();
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (cameraManager != null) cameraManager.closeDriver();
    }

    @Override
    public void onPreviewFrame(byte[] nv21, int width, int height) {
        if (listener == null) return;
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
        } catch (ReaderException e) {
            listener.QRCodeNotFoundOnCamImage();
            return;
        } finally {
            reader.reset();
        }
        // Points go from frame to view coordinates.
        ResultPoint[] found = result.getResultPoints();
        PointF[] points = new PointF[found.length];
        float sx = getWidth() > 0 ? (float) getWidth() / width : 1, sy = getHeight() > 0 ? (float) getHeight() / height : 1;
        for (int i = 0; i < found.length; i++) points[i] = new PointF(found[i].getX() * sx, found[i].getY() * sy);
        listener.onQRCodeRead(result.getText(), points);
    }
}
