package com.pelritra.shangfutong.common.util;

import com.pelritra.shangfutong.common.base.ShangFuTongApplication;
import com.pelritra.shangfutong.common.bean.AgenetInfo;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.threelib.retrofit.rsa.GsonUtil;

import rx.Subscriber;

/**
 * 代理商（法人）信息加载，结果保存在 AppState.legalInfo
 */
public class MerchantApi {

    private static MerchantApi instance;

    private MerchantApi() {
    }

    public static synchronized MerchantApi getInstance() {
        if (instance == null) {
            instance = new MerchantApi();
        }
        return instance;
    }

    /**
     * 查询代理商信息；成功时设置 AppState.legalInfo 并回调 onSuccess，否则回调 onFailure
     */
    public void getMerchantDetail(final MerchantDetailCallback callback) {
        NetWorks.AgenetInfo(null, ShangFuTongApplication.getInstance(), new Subscriber<CommonData>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                callback.onFailure();
            }

            @Override
            public void onNext(CommonData commonData) {
                if ("00".equals(commonData.getCode())) {
                    AgenetInfo info = GsonUtil.gsonToObject(commonData.getCode() + commonData.getMessage() + commonData.getData(),
                            commonData.getData(), commonData.getSign(), AgenetInfo.class);
                    if (info != null) {
                        AppState.legalInfo = info;
                        callback.onSuccess(info);
                        return;
                    }
                }
                callback.onFailure();
            }
        });
    }

    public interface MerchantDetailCallback {
        void onSuccess(Object data);

        void onFailure();
    }
}
