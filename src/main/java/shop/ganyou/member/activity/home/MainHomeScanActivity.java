/*
 * Scans a QR code with the camera, checks the decoded text with the server, and on success opens
 * the online-pay screen for the shop the code belongs to. ScanQrCodeView does the decoding and
 * calls back onQRCodeRead; the camera preview is started in onResume and stopped in onPause and
 * after each read. The server reply comes back through httpSuccess, which either forwards the
 * account data to the pay screen or shows the error.
 */
package shop.ganyou.member.activity.home;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.animation.AccelerateInterpolator;

import com.google.zxing.client.android.camera.open.CameraManager;

import shop.ganyou.bean.GYBean;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.member.IConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.BaseActivity;
import shop.ganyou.member.activity.business.BusinessDetailOnlinePayActivity;
import shop.ganyou.member.views.ScanQrCodeView;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

/**
 * 扫描
 */
public class MainHomeScanActivity extends BaseActivity implements ScanQrCodeView.OnQRCodeReadListener{

    /**
     * Taken from the scan view in onCreate and null-checked in onResume and onPause before use.
     */
    CameraManager cameraManager;
    ScanQrCodeView scanQrCodeView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_home_scan);
        // The line slides down by the _250dp dimension over 5000 ms, then reverses, so one full
        // down-and-up cycle takes 10 seconds and repeats forever.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(findViewById(R.id.animate_line_xxx),"translationY", getResources().getDimension(R.dimen._250dp));
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        objectAnimator.setDuration(5000);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimator.start();

        scanQrCodeView = ViewUtils.findViewById(this, R.id.scanQrCodeView);
        scanQrCodeView.setOnQRCodeReadListener(this);
        cameraManager = scanQrCodeView.getCameraManager();
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        	// Preview is stopped before the request so no further frames are scanned while
        	// verification is pending.
        	cameraManager.stopPreview();
            GYBean.ReturnList.Builder params = GYBean.ReturnList.newBuilder();
            // The raw scanned text travels as the single entry of imagePaths in a ReturnList
            // message.
            params.addImagePaths(text);

            BaseHttpConnectPool.getInstance().addRequest("https://app1.shop.example/app/qrcode/colcodeverification", params.build().toByteArray(),baseHttpHandler);
    }

    @Override
    public void QRCodeNotFoundOnCamImage() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(cameraManager!= null) cameraManager.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(cameraManager != null) cameraManager.stopPreview();
    }

    @Override
    public void cameraNotFound() {
        AppUtils.showMessage(context, "没有相机模块");
    }

    @Override
    public void cameraNotOpen() {
        AppUtils.showMessage(context, "没有相机权限");
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        super.httpSuccess(message);
        GYBean.BaseRsp rsp = GYBean.BaseRsp.parseFrom(message.getResponse());

        switch (rsp.getStatus()) {
            case 200:
                // The data is parsed as the account of the scanned shop, and its accid, shop short
                // name and shop type fill the three bundle keys the pay screen reads.
                GYBean.SysAccount sysAccount = GYBean.SysAccount.parseFrom(rsp.getData());
                Intent intent = new Intent(context, BusinessDetailOnlinePayActivity.class);
                intent.putExtra(IConstant.BUNDLE_PARAMS, sysAccount.getAccid());
                intent.putExtra(IConstant.BUNDLE_PARAMS1, sysAccount.getShop().getShortname());
                intent.putExtra(IConstant.BUNDLE_PARAMS2, sysAccount.getShop().getType());
                startActivity(intent);
                // Finishing removes the scanner, so going back from the pay screen skips it.
                finish();
                break;

            case 400:
                // After a 400 the preview stays stopped until onResume runs again. Any other
                // status is ignored.
                AppUtils.showMessage(context, rsp.getMsg());
                break;
        }
    }
}
