/*
 * Hosts the member app's bottom-tab screen and starts its background work. onCreate adds the home
 * fragment. When both storage permissions are held, it requests platform info and, if location is
 * also granted, starts location; otherwise onRequestPermissionsResult runs the same chain once the
 * storage pair comes back granted. The logged-in account is always posted to the pay-password
 * check, and the push services are registered. Server replies reach httpSuccess, which can open a
 * forced update dialog or a change-password dialog; location fixes are saved to the database and
 * mirrored into App.app.locationConfig.
 */
package shop.ganyou.member.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.igexin.sdk.PushManager;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.dialog.ChangePwdDialog;
import shop.ganyou.dialog.callback.UserPwdChangedCallBack;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.http.Logger;
import shop.ganyou.member.App;
import shop.ganyou.member.IUrlConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.home.MainHomeScanActivity;
import shop.ganyou.member.fragment.ProductNewFragment;
import shop.ganyou.member.fragment.business.MainBusinessFragment;
import shop.ganyou.member.fragment.home.MainHomeFragment;
import shop.ganyou.member.fragment.me.MainMeFragment;
import shop.ganyou.member.push.GTPushService;
import shop.ganyou.member.push.MyPushService;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.UpdateManager;
import shop.ganyou.utils.ViewUtils;

public class MainActivity extends BaseActivity implements UserPwdChangedCallBack, RadioGroup.OnCheckedChangeListener, BDLocationListener {
    /**
     * Null until location() runs, which happens only when storage and location permissions are
     * both granted, so onDestroy stops it only if it exists.
     */
    LocationClient locationClient;
    /**
     * Tag of the fragment now on screen; onCheckedChanged hides the fragment with this tag before
     * it shows the next one.
     */
    String checkTag;
    /**
     * Static and shared by the update dialog's listeners: false while the dialog should keep
     * coming back, and set to true by the confirm button so the dismiss listener stops reshowing
     * it.
     */
    private static boolean okFlag = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on first creation; after recreation the fragment manager restores the fragments it
        // already had, so adding here again would stack a second home fragment.
        if (savedInstanceState == null) {
            checkTag = MainHomeFragment.TAG;
            fragmentManager.beginTransaction().add(R.id.main_content, MainHomeFragment.newInstance(), checkTag).commit();
        }

        RadioGroup mainMenus = (RadioGroup) ViewUtils.findViewById(this, R.id.main_menus);
        mainMenus.setOnCheckedChangeListener(this);
        isMain = true;

        // Location is only tried when storage is already held, so a user with location but no
        // storage gets no fix from this path.
        boolean hasStoragePermission = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasStoragePermission) {
            BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.LOAD_PLAMT_INFO_URL, null, baseHttpHandler);

            boolean hasLocationPermission = checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasLocationPermission) {
                Logger.log("位置已经授权>>>");
                location();
            }
        }

        GYBean.SysAccount sysAccount = DBUtils.getLoginedUser();
        // The account travels as the request body; a 400 reply for this URL in httpSuccess opens
        // the change-password dialog.
        BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.CHECK_SIMPLE_PAYPWD, sysAccount.toByteArray(), baseHttpHandler);

        PushManager.getInstance().initialize(this.getApplicationContext(), GTPushService.class);
        // 注册第三方推送 SDK 服务
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), MyPushService.class);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Storage, location and the camera are all asked with code 1: tell them apart by the permission.
            boolean isLocation = permissions.length > 0 && permissions[0].startsWith("android.permission.ACCESS_");
            if (isLocation && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                location();
            } else if (isLocation) {
                AppUtils.showMessage(context, "无法获取到定位权限，定位失败");
            }
            // The camera request is recognised by its first permission and, once granted, goes
            // straight to the scan screen.
            if (permissions.length > 0 && permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(context, MainHomeScanActivity.class));
            }

            // A two-element non-location result is treated as the storage pair: both granted
            // resumes the onCreate chain, and any denial closes the activity. A one-element
            // result, such as the camera's, skips both branches.
            if (!isLocation && grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.LOAD_PLAMT_INFO_URL, null, baseHttpHandler);
                boolean hasLocationPermission = checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
                if (hasLocationPermission) {
                    Logger.log("位置已经授权>>>");
                    location();
                }
            } else if (!isLocation && grantResults.length == 2) {
                finish();
                AppUtils.showMessage(context, "授权失败");
            }
        }
    }

    /**
     * Builds a new client on the application object, registers this activity as listener, applies
     * options, then starts it; initLocation must run after the assignment because it configures
     * this field. Any exception is only printed, leaving the app without a fix.
     */
    final void location() {
        try {
            locationClient = new LocationClient(App.app);
            locationClient.registerLocationListener(this);
            initLocation();
            locationClient.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab fragment is created on its first selection and only hidden or shown after that,
        // so its state persists. For example, going from home to me adds MainMeFragment and hides
        // home; going back shows the existing home fragment again.
        Fragment fragment = fragmentManager.findFragmentByTag(checkTag);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment != null) {
            transaction.hide(fragment);
        }
        switch (checkedId) {
            case R.id.main_home:
                checkTag = MainHomeFragment.TAG;
                fragment = fragmentManager.findFragmentByTag(checkTag);
                if (fragment == null) {
                    fragment = MainHomeFragment.newInstance();
                    transaction.add(R.id.main_content, fragment, checkTag);
                } else {
                    transaction.show(fragment);
                }
                break;
            case R.id.main_business:
                checkTag = MainBusinessFragment.TAG;
                fragment = fragmentManager.findFragmentByTag(checkTag);
                if (fragment == null) {
                    fragment = MainBusinessFragment.newInstance();
                    transaction.add(R.id.main_content, fragment, checkTag);
                } else {
                    transaction.show(fragment);
                }
                break;
            case R.id.main_mall:
                checkTag = ProductNewFragment.TAG;
                fragment = fragmentManager.findFragmentByTag(checkTag);
                if (fragment == null) {
                    fragment = ProductNewFragment.newInstance();
                    transaction.add(R.id.main_content, fragment, checkTag);
                } else {
                    transaction.show(fragment);
                }
                break;
            case R.id.main_me:
                checkTag = MainMeFragment.TAG;
                fragment = fragmentManager.findFragmentByTag(checkTag);
                if (fragment == null) {
                    fragment = MainMeFragment.newInstance();
                    transaction.add(R.id.main_content, fragment, checkTag);
                } else {
                    transaction.show(fragment);
                }
                break;
        }
        transaction.commit();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        Logger.log("定位完成》》》");
        // Only GPS, network and offline fixes are saved; any other result type skips the write.
        switch (bdLocation.getLocType()) {
            case BDLocation.TypeGpsLocation:
            case BDLocation.TypeNetWorkLocation:
            case BDLocation.TypeOffLineLocation:
                Logger.log(JSON.toJSON(bdLocation));
                GYBean.LocationConfig.Builder builder = GYBean.LocationConfig.newBuilder();
                builder.setLatitude(bdLocation.getLatitude());
                builder.setLongitude(bdLocation.getLongitude());
                builder.setProvince(bdLocation.getProvince());
                builder.setCity(bdLocation.getCity());
                builder.setArea(bdLocation.getDistrict());
                builder.setAddress(bdLocation.getAddrStr());
                builder.setCode(bdLocation.getCityCode());
                DBUtils.updateLocationConfig(builder.build());
                break;
        }
        // Runs for every callback, so after a failed fix the app keeps the last stored location.
        App.app.locationConfig = DBUtils.getLocationConfig();
    }

    @Override
    public void onConnectHotSpotMessage(String s, int i) {

    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        // With this coordinate type, the latitude and longitude saved in onReceiveLocation are in
        // the bd09ll system.
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        option.setScanSpan(1);//设置发起定位请求的间隔
        option.setIsNeedAddress(true);//设置需要地址信息
        option.setOpenGps(true);//设置使用gps
        option.setLocationNotify(true);//设置当gps有效时输出GPS结果
        option.setIsNeedLocationDescribe(true);//设置需要位置语义化结果
        option.setIsNeedLocationPoiList(true);//设置需要POI结果
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        // Options apply only once they are set on the client, and location() calls this before
        // start().
        locationClient.setLocOption(option);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            locationClient.stop();
        }
    }


    @Override
    protected void wxPaySuccess() {
        super.wxPaySuccess();
        try {
            MainMeFragment fragment = (MainMeFragment) fragmentManager.findFragmentByTag(MainMeFragment.TAG);
            if (fragment != null) {
                fragment.finishValidata();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
        String url = message.getRequestUrl();
        // Both requests share the BaseRsp envelope; only status 200 and 400 are acted on, and
        // other statuses are ignored.
        GYBean.BaseRsp baseRsp = GYBean.BaseRsp.parseFrom(message.getResponse());
        if (baseRsp.getStatus() == 200) {
            if (url.equals(IUrlConstant.LOAD_PLAMT_INFO_URL)) {
                final GYBean.AdminPlatInfo platInfo = GYBean.AdminPlatInfo.parseFrom(baseRsp.getData());
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                Log.d("服务器版本", platInfo.getGyygandroidver());
                Log.d("本地版本", info.versionName);
                Log.d("对比结果", String.valueOf(AppUtils.compareVersion(info.versionName,
                        platInfo.getGyygandroidver())));
                // Only a negative result from comparing the installed versionName with the
                // server's version opens the dialog; a zero or positive result leaves the app
                // running.
                if (AppUtils.compareVersion(info.versionName,
                        platInfo.getGyygandroidver()) < 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // Reset because the flag is static and may still be true from an earlier
                    // dialog.
                    okFlag = false;
                    builder.setMessage("有新的版本，是否更新？");
                    builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Ends the whole process, not just this activity.
                            System.exit(0);
                        }
                    });

                    builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Set before the button's automatic dismissal, so the dismiss listener
                            // sees it and does not bring the dialog back.
                            okFlag = true;
                            UpdateManager manager = new UpdateManager(context);
                            manager.showDownloadDialog(platInfo.getGyygdurl());
                        }
                    });
                    final AlertDialog alertDialog = builder.create();

                    // 未选择更新时重新弹出对话框
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Any dismissal without accepting, such as the back key, reshows the
                            // same dialog, so the user can only update or exit.
                            if (!okFlag)
                                AppUtils.showDialog(alertDialog);
                        }
                    });
                    AppUtils.showDialog(alertDialog);
                }
            }
        } else if (baseRsp.getStatus() == 400) {
            // A 400 on the platform-info request is ignored; only the pay-password check reacts.
            if (url.equals(IUrlConstant.CHECK_SIMPLE_PAYPWD)) {
                ChangePwdDialog dialog = new ChangePwdDialog(context, 1);
                AppUtils.showDialog(dialog);
            }
        }
    }


    @Override
    public void pwdChangeCallBack(boolean comfirm, String newPwd) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, in addition to the call in onCreate.
        PushManager.getInstance().initialize(this.getApplicationContext(), GTPushService.class);
        // 注册第三方推送 SDK 服务
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), MyPushService.class);
    }
}
