/*
 * Splash screen that prepares the app before login. It first makes sure all runtime permissions
 * are granted, then loads config and either reuses a cached, unexpired client key or fetches and
 * caches a new one. With a fresh key, the first good location fix triggers a device environment
 * report. A successful report leads to a license check whose success opens LoginActivity. A cached
 * key instead opens login after 2.5 seconds. A rejected report or license check clears the cached
 * key so the next launch fetches again, and a failed license status shows an exit dialog.
 */
package com.pelritra.shangfutong.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.listener.ViewClickListener;
import com.pelritra.shangfutong.common.util.AppState;
import com.pelritra.shangfutong.common.util.AppConfig;
import com.pelritra.shangfutong.common.util.ConfigLoader;
import com.pelritra.shangfutong.common.util.DeviceCheckUtils;
import com.pelritra.shangfutong.common.util.LocationHelper;
import com.pelritra.shangfutong.common.util.PermissionChecker;
import com.pelritra.shangfutong.common.util.StringUtils;
import com.pelritra.shangfutong.common.util.TripleDesUtil;
import com.pelritra.shangfutong.common.util.ApkInstaller;
import com.pelritra.shangfutong.common.base.BaseLayoutActivity;
import com.pelritra.shangfutong.common.base.ShangFuTongApplication;
import com.pelritra.shangfutong.common.base.AppManager;
import com.pelritra.shangfutong.common.bean.AppTestLicense;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.common.bean.GetClientPrivateKeyBean;
import com.pelritra.shangfutong.mvp.NetCallback;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.threelib.retrofit.rsa.GsonUtil;
import com.pelritra.shangfutong.threelib.retrofit.rsa.RSAEncrypt;
import com.pelritra.shangfutong.data.cache.ObjectCache;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelcomeActivity extends BaseLayoutActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private PermissionChecker permissionChecker;
    private String[] mPermissions;
    private String mKey, deviceNo;
    /**
     * Epoch milliseconds at which the cached key was saved, read back in init.
     */
    private long mTime;
    private LocationHelper locationHelper;
    /**
     * Holds the license-failure dialog built in showExitDialog.
     */
    private Dialog alertDialog = null;
    /**
     * Attempt counter for fetchClientKey. Starting at 1, errors on attempts 1 and 2 retry
     * automatically and the third error shows the retry dialog.
     */
    private int num = 1;
    /**
     * Set on the first good location fix so reportEnvironment runs once even if more fixes arrive.
     */
    private boolean isRepeated = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When launched from the launcher while this activity is not the task root, finishing here
        // leaves the existing task showing instead of rerunning the splash flow.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            if (mainIntent != null) {
                String action = mainIntent.getAction();
                if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        setContentView(R.layout.fragment_welecome);
        // Clears shared state so each pass starts without a token; init may restore one from the
        // cache.
        AppState.initialized = false;
        AppConfig.token = "";
        ((TextView) findViewById(R.id.tv_version)).setText(ApkInstaller.getVersionName(this));
        init();
    }

    private void init() {
        permissionChecker = new PermissionChecker(this);

        //读取由本地保存的clientKey和时间
        mKey = ObjectCache.get(this, "client", "client_value_last");
        mTime = ObjectCache.getLong(this, "client", "client_time");

        // The cached key is used only when non-empty and ApkInstaller.isExpired reports its save
        // time as not expired. Otherwise the token stays "" and a new key is fetched.
        if (!StringUtils.isEmpty(mKey) //如果密钥不为空
                && !ApkInstaller.isExpired(System.currentTimeMillis(), mTime)) { //时间未到期
            AppConfig.token = mKey;
        }

        //检查权限
        checkPermissions();
    }

    /**
     * Re-entered after each permission result and after returning from settings, so the flow moves
     * on only once nothing is missing.
     */
    private void checkPermissions() {
        List<String> settingList = permissionChecker.getMissingPermissions();

        if (settingList.size() > 0) { // ask for permission
            mPermissions = new String[settingList.size()];
            for (int i = 0; i < settingList.size(); i++) {
                mPermissions[i] = settingList.get(i);
            }
            requestAppPermissions(mPermissions);
        } else {

            // load config first
            ConfigLoader.loadConfig();

            /**
             * 获取clientKey
             */
            if (StringUtils.isEmpty(AppConfig.token)) {
                // No usable key: fetch one from the server, which leads through location, report
                // and license checks.
                fetchClientKey();
            } else {
                // Cached key: skip the server checks and open login after the runnable's delay.
                new Thread(new LoginRedirectRunnable(this)).start();
            }
        }
    }

    /**
     * Static with a weak reference so the sleeping thread does not hold the activity. If the
     * reference is cleared after the 2500 ms sleep, login is not opened.
     */
    static class LoginRedirectRunnable implements Runnable {
        WeakReference<WelcomeActivity> activityRef;

        public LoginRedirectRunnable(WelcomeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            try {
                Thread.sleep(2500);
                WelcomeActivity activity = activityRef.get();
                if (activity != null) {
                    activity.goToLogin();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finishing the splash means back from login does not return here.
     */
    private void goToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void fetchClientKey() {
        try {
            deviceNo = ApkInstaller.getDeviceNo(this);
            // An empty device number stops the flow with a toast; nothing retries on its own.
            if (StringUtils.isEmpty(deviceNo)) {
                showToast("请确认打开设备权限！");
                return;
            }

            Map<String, String> params = new HashMap<>();
            params.put("deviceNo", deviceNo);
            // masterKey is AppConfig.getToken() encrypted with RSA. sign is deviceNo
            // 3DES-encrypted with that same value, which also decrypts the returned key.
            params.put("masterKey", RSAEncrypt.encrypt(AppConfig.getToken()));
            params.put("applicationType", "2");
            params.put("osType", "1");
            params.put("appVersion", ApkInstaller.getVersionName(ShangFuTongApplication.getInstance()));
            params.put("sign", TripleDesUtil.encrypt(deviceNo, AppConfig.getToken()));

            // A raw DisposableObserver, so onNext casts each value to GetClientPrivateKeyBean.
            addSubscription(NetWorks.GetClientPrivateKey(params, new io.reactivex.observers.DisposableObserver() {
                @Override
                public void onNext(Object clientSecretBean) {
                    handleKeyResponse((GetClientPrivateKeyBean) clientSecretBean);
                }

                @Override
                public void onError(Throwable e) {
                    showNetworkError(e);
                    // Trace: num 1 fails and becomes 2, then 2 fails and becomes 3, then 3 fails
                    // and shows the dialog, so three automatic attempts in all.
                    if (num < 3) {
                        num = num + 1;
                        fetchClientKey();
                    } else {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(WelcomeActivity.this).setMessage("获取私钥失败，尝试重新获取")
                                            .setPositiveButton("重试", (dialog, which) -> retryKey(dialog, which))
                                            .setNegativeButton("退出", (dialog, which) -> exitOnFailure(dialog, which))
                                            .setCancelable(false).create().show();
                                }

                                private void exitOnFailure(DialogInterface dialog, int which) {
                                    AppManager.getInstance().finishAllActivity();
                                    AppManager.getInstance().exitApp(getApplication());
                                }

                                // Manual retry leaves num at 3, so each later failure goes
                                // straight back to this dialog.
                                private void retryKey(DialogInterface dialog, int which) {
                                    fetchClientKey();
                                }
                            });

                        }
                    }
                }

                @Override
                public void onComplete() {

                }

                public void handleKeyResponse(GetClientPrivateKeyBean clientSecretBean) {
                    try {
                        // Only a reply whose code equals AppConfig.platformCode is accepted. The
                        // decrypted key replaces the token and is saved with the current time, so
                        // init can reuse it until it expires.
                        if (AppConfig.platformCode.equals(clientSecretBean.getCode())) {
                            AppConfig.token = TripleDesUtil.decrypt(clientSecretBean.getData().getKey(), AppConfig.getToken());
                            ObjectCache.put(WelcomeActivity.this, "client", "client_value_last", AppConfig.token);
                            // Next, a location helper is created with locationCallback, which
                            // carries the flow on.
                            ObjectCache.put(WelcomeActivity.this, "client", "client_time", System.currentTimeMillis());
                            //位置获取封装
                            createLocationHelper();
                        } else {
                            showToast(clientSecretBean.getMessage());
                        }
                    } catch (Exception e) {
                        // A decrypt or cache failure shows the exception message and ends the
                        // flow.
                        showToast(e.getMessage());
                        e.printStackTrace();
                    }
                }
            }));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LocationHelper.LocationCallback locationCallback = new LocationHelper.LocationCallback() {

        @Override
        public void onLocationReceived(BDLocation location) {
            //位置获取失败
            if (location == null || location.getLocType() == BDLocation.TypeServerError) {
                showToast("地址获取失败，请退出重试！");
                return;
            }
            locationHelper.stop();
            // Only the first good fix reports; later fixes are ignored through isRepeated.
            if (!isRepeated) {
                isRepeated = true;
                reportEnvironment(location.getLongitude(), location.getLatitude());
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationHelper != null) {
            locationHelper.stop();
        }
        locationCallback = null;
    }

    private void createLocationHelper() {
        locationHelper = new LocationHelper(this, locationCallback);
    }

    /**
     * Flags are sent as "1" or "0". Coordinates become strings by concatenation, so a longitude of
     * 116.4 is sent as "116.4". osType "1" matches the key request.
     */
    private void reportEnvironment(double longitude, double latitude) {

        Map<String, String> params = new HashMap<>();
        params.put("isVm", DeviceCheckUtils.isEmulator() ? "1" : "0");
        params.put("isVpn", DeviceCheckUtils.isVpnActive() ? "1" : "0");
        params.put("isRoot", DeviceCheckUtils.isRooted() ? "1" : "0");

        params.put("applicationList", DeviceCheckUtils.getInstalledAppsJson(ShangFuTongApplication.getInstance()));
        params.put("longitude", "" + longitude);
        params.put("latitude", "" + latitude);

        params.put("ip", ApkInstaller.getIp(ShangFuTongApplication.getInstance()));
        params.put("sysVersion", ApkInstaller.getSysVersion() + "");
        params.put("osType", 1 + "");
        params.put("internetType", ApkInstaller.getInternetType(ShangFuTongApplication.getInstance()));
        params.put("mobileModel", Build.MODEL);
        params.put("imei", ApkInstaller.getDeviceNo(ShangFuTongApplication.getInstance()));
        params.put("mac", ApkInstaller.getMac(ShangFuTongApplication.getInstance()));

        addSubscription(NetWorks.AppEnvironmentalDetection(params, new NetCallback<CommonData>() {
            @Override
            public void onError(Throwable e) {
                showToast("环境监测" + e.getMessage());
            }

            @Override
            public void onSuccess(CommonData commonData) {

                // Success moves on to the license check. Any other code clears the cached key so
                // the next launch fetches afresh; onError only toasts and the flow stops.
                if (AppConfig.platformCode.equals(commonData.getCode())) {
                    checkLicense();
                } else {
                    ObjectCache.put(WelcomeActivity.this, "client", "client_value_last", "");
                    showToast(commonData.getMessage());
                }
            }
        }));

    }

    private void checkLicense() {
        Map<String, String> params = new HashMap<>();
        // Sends a fixed license string with the app version name.
        params.put("license", "<LICENSE_FINGERPRINT>");
        params.put("fileVersion", ApkInstaller.getVersionName(ShangFuTongApplication.getInstance()));

        addSubscription(NetWorks.AppTestLicense(params, new NetCallback<CommonData>() {
            @Override
            public void onError(Throwable e) {
                showToast("证书检测：" + e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(CommonData commonData) {
                if (AppConfig.platformCode.equals(commonData.getCode())) {
                    // A status of exactly 1 opens login. A null parse or any other status clears
                    // the cached key and shows the exit dialog on the UI thread.
                    AppTestLicense appTestLicense = (AppTestLicense) GsonUtil.gsonToObject(commonData, AppTestLicense.class);
                    if (null == appTestLicense || appTestLicense.getStatus() != 1) {
                        ObjectCache.put(WelcomeActivity.this, "client", "client_value_last", "");
                        if (!isFinishing()) {
                            runOnUiThread(() -> showExitDialog());

                        }
                    }
                    else {
                        goToLogin();
                    }
                } else {
                    // A non-platform code clears the cached key without a message.
                    ObjectCache.put(WelcomeActivity.this, "client", "client_value_last", "");
                }
            }

        }));
    }

    private void showExitDialog() {
        alertDialog = new Dialog(WelcomeActivity.this, R.style.CustomDialog);

        alertDialog.setContentView(createExitDialogView());

        alertDialog.show();
        // Taps outside do not dismiss the dialog, so the user must choose one of its two buttons.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    private View createExitDialogView() {
        View v = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.dialog_exit, null);
        v.findViewById(R.id.exit).setOnClickListener(clickListener);
        v.findViewById(R.id.download).setOnClickListener(clickListener);
        return v;
    }

    ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            // Both buttons end the process. The download button first hands a fixed address to a
            // viewer through ACTION_VIEW.
            if (v.getId() == R.id.exit) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } else if (v.getId() == R.id.download) {
                Uri uri = Uri.parse("https://download.example/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        boolean mNeedPermission = true;
        // Stops at the first denial. If the system will not show a rationale for it, a dialog
        // offers settings or exit; otherwise permissions are asked again. With no denials, or an
        // empty result array, checkPermissions moves the flow on.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    // 用户拒绝且不再提示，引导跳转到系统设置页面
                    new AlertDialog.Builder(WelcomeActivity.this)
                            .setMessage("【需要获取您的位置以及手机版本信息，为了不影响您的使用需要您手动授权】\r\n")
                            .setPositiveButton("去授权", (dialog, which) -> goToPermissionSettings(dialog, which))
                            .setNegativeButton("取消", (dialog, which) -> exitApp(dialog, which))
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface arg0) {
                                }
                            }).show();

                } else {
                    checkPermissions();
                }
                mNeedPermission = false;
                break;
            }
        }
        if (mNeedPermission) {
            checkPermissions();
        }
    }

    private void goToPermissionSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        // Request code 121 is matched in onActivityResult, which rechecks permissions on return.
        startActivityForResult(intent, 121);
    }

    private void exitApp(DialogInterface dialog, int which) {
        AppManager.getInstance().finishAllActivity();
        AppManager.getInstance().exitApp(getApplication());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 121:
                // Back from the settings page, whatever the result code; any still-missing
                // permission is requested again.
                checkPermissions();
                break;

            default:
                break;
        }
    }

    private void requestAppPermissions(String... permissions) {
        // Request code 120 is not checked in onRequestPermissionsResult, which handles every
        // result the same way.
        ActivityCompat.requestPermissions(this,
                permissions, 120);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed on both down and up, and onBackPressed runs only on ACTION_UP,
        // so one press counts once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            int action = event.getAction();
            if (action == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private long exitTime = 0;

    /**
     * The first press records the time and returns false. A second press within 2000 ms returns
     * true. Example: presses at 0 and 1500 ms exit; presses at 0 and 2500 ms restart the window at
     * 2500 and toast again.
     */
    private boolean isDoubleBackPress() {
        if (exitTime == 0) {
            exitTime = System.currentTimeMillis();
            return false;
        } else {
            if (System.currentTimeMillis() - exitTime <= 2000) {
                return true;
            }
        }
        exitTime = System.currentTimeMillis();
        return false;
    }

    @Override
    public void onBackPressed() {
        if (isDoubleBackPress()) {
            // A double press closes every tracked activity and exits the app.
            AppManager.getInstance().finishAllActivity();
            AppManager.getInstance().exitApp(getApplication());
        } else {
            Toast toast = Toast.makeText(this, "再按一次返回键,退出程序", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
