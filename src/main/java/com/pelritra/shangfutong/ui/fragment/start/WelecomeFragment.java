package com.pelritra.shangfutong.ui.fragment.start;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import rx.Subscriber;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.util.ApkInstaller;
import com.pelritra.shangfutong.common.util.AppConfig;
import com.pelritra.shangfutong.common.util.CommonUtil;
import com.pelritra.shangfutong.common.util.DeviceCheckUtils;
import com.pelritra.shangfutong.common.util.TripleDesUtil;
import com.pelritra.shangfutong.common.util.ToastUtil;
import com.pelritra.shangfutong.common.base.BaseFragment;
import com.pelritra.shangfutong.common.base.ShangFuTongApplication;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.common.bean.GetClientPrivateKeyBean;
import com.pelritra.shangfutong.threelib.location.ThirdPartyClient;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.threelib.retrofit.rsa.RSAEncrypt;
import com.pelritra.shangfutong.ui.activity.StartActivity;

import java.util.HashMap;
import java.util.Map;

public class WelecomeFragment extends BaseFragment implements ActivityCompat.OnRequestPermissionsResultCallback,View.OnClickListener {

    private Dialog dialog = null;
    private int retryCount = 1;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                if (retryCount <= 4) {
                    if (AppConfig.token == null) {
                        retryCount += 1;
                        fetchClientPrivateKey((boolean) msg.obj);
                    } else
                        handler.removeMessages(0);
                } else
                    ToastUtil.show(getContext(), "请退出重试。。。");
            } else if (msg.what == 1)
                handler.removeMessages(1);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welecome, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        requestPhonePermission();
    }

    private void requestPhonePermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        } else {
            Message message = new Message();
            message.what = 0;
            message.obj = false;
            handler.sendMessageDelayed(message, 1500);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 1) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Message message = new Message();
            message.what = 0;
            message.obj = false;
            handler.sendMessageDelayed(message, 1500);
        }
    }

    String deviceNo;

    //获取秘钥
    private void fetchClientPrivateKey(final boolean flag) {
        try {
            deviceNo = ApkInstaller.getDeviceNo(getActivity());
            if (CommonUtil.isBlank(deviceNo)) {
                ToastUtil.show(getContext(),"请确认打开设备权限！");
                return;
            }
            final Map<String, String> map = new HashMap<>();
            map.put("deviceNo", ApkInstaller.getDeviceNo(getActivity()));
            map.put("masterKey", RSAEncrypt.encrypt(AppConfig.getToken()));
            map.put("applicationType", "2");
            map.put("sign", TripleDesUtil.encrypt(ApkInstaller.getDeviceNo(getActivity()), AppConfig.getToken()));
            NetWorks.GetClientPrivateKey(map, flag,new Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    ToastUtil.show(getContext(), e.getMessage());
                    Message message = new Message();
                    message.what = 0;
                    message.obj = true;
                    handler.sendMessageDelayed(message, 1500);
                }

                public void handlePrivateKeyResult(GetClientPrivateKeyBean clientMessageBean) {
                    try {
                        //请求成功
                        if (AppConfig.platformCode.equals(clientMessageBean.getCode())) {
                            AppConfig.token = TripleDesUtil.decrypt(clientMessageBean.getData().getKey(), AppConfig.getToken());
                            locationService = ShangFuTongApplication.getInstance().locationService;
                            //注册监听函数
                            locationService.registerListener(locationListener);
                            locationService.setLocationOption(locationService.getLocationOption());
                            locationService.start();
                        }else{
                            ToastUtil.show(getContext(), clientMessageBean.getMessage());
                        }

                    } catch (Exception e) {
                        ToastUtil.show(getContext(), e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNext(Object model) {
                    handlePrivateKeyResult((GetClientPrivateKeyBean) model);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private ThirdPartyClient locationService;
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null && location.getLocType() != BDLocation.TypeServerError) {

                if (!CommonUtil.isBlank(location.getCity())) {
                    uploadEnvironment(location.getLongitude(), location.getLatitude());
                    locationService.unregisterListener(locationListener); //注销掉监听
                    locationService.stop(); //停止定位服务
                } else if (location.getLocType() != BDLocation.TypeServerError
                        && location.getLocType() != 63) {
                    location.getLocType();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationService != null) {
            locationService.unregisterListener(locationListener);
            locationService.stop();
        }
    }

    /**
     * 上传环境
     */
    private void uploadEnvironment(double log, double lat) {
        Map<String, String> map = new HashMap();
        map.put("isVm", DeviceCheckUtils.isEmulator() ? "1" : "0");
        map.put("isVpn", DeviceCheckUtils.isVpnActive() ? "1" : "0");
        map.put("isRoot", DeviceCheckUtils.isRooted() ? "1" : "0");
        map.put("applicationList", DeviceCheckUtils.getInstalledAppsJson(getContext()));
        map.put("longitude", log + "");
        map.put("latitude", lat + "");
        map.put("ip", ApkInstaller.getIp(getContext()));
        map.put("sysVersion", ApkInstaller.getSysVersion() + "");
        map.put("osType", "1");
        map.put("internetType", ApkInstaller.getInternetType(getContext()));
        map.put("mobileModel", android.os.Build.MODEL);
        map.put("imei", ApkInstaller.getDeviceNo(getActivity()));
        map.put("mac", ApkInstaller.getMac(getContext()));
        NetWorks.AppEnvironmentalDetection(map,getContext(),new Subscriber(){

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.show(getContext(), "环境监测" + e.getMessage());
            }

            public void handleEnvironmentResult(CommonData serverNoticeBean) {
                if (AppConfig.platformCode.equals(serverNoticeBean.getCode())) {
                     checkLicense();
                }else{
                    ToastUtil.show(getContext(), serverNoticeBean.getMessage());
                }
            }

            @Override
            public void onNext(Object model) {
                handleEnvironmentResult((CommonData) model);
            }
        });
    }

    private void checkLicense() {
        Map<String, String> params = new HashMap<>();
        params.put("license", "6D:80:DB:44:93:EE:38:20:37:DD:F9:2D:BF:CE:49:A9:B9:05:EB:EA");
        params.put("fileVersion", ApkInstaller.getVersionName(getContext()));
        NetWorks.AppTestLicense(params,getContext(), new Subscriber(){
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.show(getContext(), "证书检测：" + e.getMessage());
            }

            public void handleLicenseResult(CommonData serverNoticeBean) {
                if (AppConfig.platformCode.equals(serverNoticeBean.getCode())) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        StartActivity startWelecomeActivity = (StartActivity) activity;
                        startWelecomeActivity.showLoginFragment();
                    }
                } else {
                    showExitDialog();
                }
            }

            @Override
            public void onNext(Object model) {
                handleLicenseResult((CommonData) model);
            }
        });
    }

    private void showExitDialog() {
        dialog = new Dialog(getActivity(), R.style.CustomDialog);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_exit, null);
        v.findViewById(R.id.exit).setOnClickListener(this);
        v.findViewById(R.id.download).setOnClickListener(this);
        dialog.setContentView(v);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.exit){
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }else if(v.getId()==R.id.download){
            Uri uri = Uri.parse("https://download.example:17181/agent.do");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }
}
