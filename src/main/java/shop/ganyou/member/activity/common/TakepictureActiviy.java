/*
 * Runs a custom camera screen that captures one photo, saves it, and returns its file path as the
 * activity result. A surface callback opens and configures the camera on the shared executor. A
 * shutter tap captures a JPEG, and the picture callback queues a background task that scales the
 * image, rotates it if needed, and writes it as a PNG to a path fixed in onCreate, while the UI
 * switches to a retake/save panel. The camera field is shared by the background setup task,
 * surfaceDestroyed and the click handlers, and the first two lock on the activity. mPortrait is
 * written by the orientation listener and read by the write task.
 */
package shop.ganyou.member.activity.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.Future;

import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.FileUtils;
import shop.ganyou.utils.ViewUtils;

public class TakepictureActiviy extends BaseActivity {
    SurfaceView surfaceView;
    private Camera camera;
    /**
     * Timestamp of the last shutter tap, used to ignore taps that come less than 1000 ms apart.
     */
    long time;
    String picturePath;
    /**
     * Result of the latest background image write; each capture replaces it, and the save handler
     * waits on it.
     */
    Future<?> writing;
    float screenWidth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_picture);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        findViewById(R.id.take_picture).setOnClickListener(this);
        findViewById(R.id.re_take_picture).setOnClickListener(this);
        findViewById(R.id.save_picture).setOnClickListener(this);
        // Push-buffer surfaces are required for camera preview on older Android versions; newer
        // versions ignore this call.
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        File rootDir = new File(Environment.getExternalStorageDirectory(), IConstant.FILE_ROOT);
        File imageDir = new File(rootDir, IConstant.IMAGE_FILE_ROOT);
        // The path is chosen once per activity instance, so each retake overwrites the same file.
        picturePath = new File(imageDir, AppUtils.generalImageName()).getAbsolutePath();
        startOrientationChangeListener();
        surfaceView.getHolder().setKeepScreenOn(true);// 屏幕常亮
        surfaceView.getHolder().addCallback(new SurfaceCallback());// 为SurfaceView的句柄添加一个回调函数
        // `displayMetrics` comes from BaseActivity. The width, in pixels, later sets the preview
        // surface's width and its height.
        screenWidth = displayMetrics.widthPixels;

    }
    private OrientationEventListener mOrientationListener;
    /**
     * Null until the sensor first reports a usable angle; after that, true means the device is
     * held near upright or upside down.
     */
    private Boolean mPortrait;
    private final void startOrientationChangeListener()
    {
        mOrientationListener = new OrientationEventListener(this)
        {
            @Override
            public void onOrientationChanged(int rotation)
            {
                // Angles within 45° of 0 or 180 count as portrait, so 30 or 200 set true and 90 or
                // 270 set false. The listener reports -1 when the device lies flat; -1 matches
                // neither branch, so the last value is kept.
                if (((rotation >= 0) && (rotation <= 45)) || (rotation >= 315) || ((rotation >= 135) && (rotation <= 225)))
                {



                    mPortrait = true;
                }
                else if (((rotation > 45) && (rotation < 135)) || ((rotation > 225) && (rotation < 315)))
                {

                    mPortrait = false;
                }
            }
        };
        mOrientationListener.enable();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The camera can still be null here because the background task opens it only after the
        // surface exists, and that task starts the preview itself.
        if(camera != null)
            camera.startPreview();
        findViewById(R.id.take_picture).setVisibility(View.VISIBLE);
        findViewById(R.id.take_pictured_panel).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(camera != null){
            switch (v.getId()) {
                case R.id.take_picture:
                    // A tap within 1 s of the previous tap only refreshes the timestamp. For
                    // example, taps at 0 s, 0.6 s and 1.2 s capture only the first: the second
                    // moves the mark to 0.6 s, so the third is also only 0.6 s later.
                    if (System.currentTimeMillis() - time < 1000) {
                        time = System.currentTimeMillis();
                    } else {
                        time = System.currentTimeMillis();
                        try {
                            // Only the JPEG callback is passed. Exceptions from takePicture, for
                            // example when no preview is running, are caught so a tap cannot crash
                            // the screen.
                            camera.takePicture(null, null, new MyPictureCallback());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.re_take_picture:
                    // Restarts the preview that onPictureTaken stopped. The next capture writes to
                    // the same picturePath.
                    camera.startPreview();
                    findViewById(R.id.take_picture).setVisibility(View.VISIBLE);
                    findViewById(R.id.take_pictured_panel).setVisibility(View.GONE);
                    break;
                case R.id.save_picture:
                    try {
                        // Blocks the UI thread until the write finishes, so the existence check
                        // below sees the final result. The write task deletes the file on failure,
                        // so a failed write leads to the error message.
                        writing.get();// 等待后台写完图片
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!new File(picturePath).exists()) {
                        AppUtils.showMessage(context, "图片保存失败，请重拍");
                        break;
                    }
                    Intent intent = new Intent();
                    // The saved image's absolute path goes back to the caller under BUNDLE_PARAMS.
                    intent.putExtra(IConstant.BUNDLE_PARAMS, picturePath);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(camera != null)
            camera.stopPreview();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            mOrientationListener.disable();
        } catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Ties the camera's lifetime to the preview surface: the camera is opened and configured when
     * the surface is created and released when it is destroyed.
     */
    private final class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Opening and configuring the camera runs on the shared executor rather than the UI
            // thread; the holder is captured for setPreviewDisplay.
            IConstant.EXECUTOR_SERVICE.execute(new Runnable() {
                @SuppressLint("UseCheckPermission")
                @Override
                public void run() {
                    // 与 surfaceDestroyed 互斥：相机配置完之前不会被释放
                    synchronized (TakepictureActiviy.this) {
                        try {
                            try {
                                // An existing instance is reused, so only a null camera is opened
                                // again.
                                if(camera == null)
                                camera = Camera.open();
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            if(camera != null){
                                final Camera.Parameters parameters = camera.getParameters();
                                parameters.setFocusMode("auto");//自动对焦
                                List<Camera.Size> picSizes = parameters.getSupportedPictureSizes();
                                // Takes the first supported size with width ≥ 1000 in the order
                                // the device lists them; if none qualifies, the camera's default
                                // size stays.
                                for (Camera.Size size : picSizes) {
                                    if(size.width >= 1000){
                                        parameters.setPictureSize(size.width, size.height);
                                        break;
                                    }
                                }
                                List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
                                for (Camera.Size size : previewSizes) {
                                    if(size.width >= 800){
                                        parameters.setPreviewSize(size.width, size.height);
                                        break;
                                    }
                                }
                                // Layout changes must run on the UI thread, so they go through the
                                // handler. Height is screenWidth × preview width ÷ preview height
                                // because the preview is shown turned 90°. For example, a 1080 px
                                // screen and a 1280×720 preview give 1080 × 1280 / 720 = 1920 px.
                                baseHttpHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Camera.Size previewSize = parameters.getPreviewSize();
                                        findViewById(R.id.surfaceview).setLayoutParams(new FrameLayout.LayoutParams((int)screenWidth, (int)(screenWidth * previewSize.width / previewSize.height)));
                                    }
                                });
                                parameters.setJpegQuality(100);
                                try {
                                    // A rejected parameter set is caught, so the preview still
                                    // starts, using the camera's previous settings.
                                    camera.setParameters(parameters);
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                                // Tablets get 180° and other devices 90°. This turns only the
                                // on-screen preview, not the captured bytes, whose rotation the
                                // write task handles through mPortrait.
                                if(AppUtils.isTablet(context)){
                                    camera.setDisplayOrientation(180);
                                } else {
                                    camera.setDisplayOrientation(90);
                                }
                                // setPreviewDisplay can throw IOException, which the outer catch
                                // handles.
                                camera.setPreviewDisplay(holder);
                                camera.startPreview();
                            }else {
                                baseHttpHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showMessage(context, "不存在相机模块或者没有权限");
                                    }
                                });
                            }
                        }catch(IOException e){
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Holding the same lock makes release wait until any setup in progress has finished.
            // Setting camera to null makes the next surfaceCreated open a fresh camera.
            synchronized (TakepictureActiviy.this) {
                if(camera != null){
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            }
        }
    }

    private final class MyPictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(final byte[] data, final Camera camera) {
            // The write runs off the callback thread, and its Future is kept so that Save can wait
            // for it.
            writing = IConstant.EXECUTOR_SERVICE.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        File file = new File(picturePath);
                        FileUtils.createFile(file.getParentFile());
                        OutputStream outStream = new FileOutputStream(file);
                        Bitmap scaledBitmap = ViewUtils.revitionImageSize(data, IConstant.UPLOAD_PHOTO_SIZE);
                        Matrix matrix = new Matrix();
                        // orientation stays unknown until the sensor reports a valid angle
                        if(Boolean.TRUE.equals(mPortrait)){
                            matrix.postRotate(90);
                        }
                        // When no rotation is set the matrix is the identity, so the copy keeps
                        // the scaled image's orientation.
                        Bitmap bitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(),
                                scaledBitmap.getHeight(), matrix, true);


                        // PNG is lossless, so the quality argument of 100 has no effect.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                        outStream.flush();
                        outStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Removes a partial or stale file so that the Save check reports the
                        // failure.
                        new File(picturePath).delete();
                    }
                }
            });
            // Stops the preview so the captured frame stays on screen, then swaps the shutter
            // button for the retake/save panel.
            camera.stopPreview();
            findViewById(R.id.take_picture).setVisibility(View.GONE);
            findViewById(R.id.take_pictured_panel).setVisibility(View.VISIBLE);
        }
    }

}
