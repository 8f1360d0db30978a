/*
 * Builds signed, encrypted JSON request bodies and posts them to the backend through Retrofit,
 * handing each response to an RxJava observer on the Android main thread. Each call method picks a
 * body builder, then passes the service's Observable to setSubscribe (RxJava 1, via service) or
 * subscribe2 (RxJava 2, via service2, returning a Disposable). The builders read the static
 * AppConfig.userInfo, which Map2ToJsonBody reloads from the object cache when it is null, and the
 * map builders strip any token entry from the caller's map. Calls that send a session need that
 * user info; the environment check, version check, license test, login and private key calls send
 * none.
 */
package com.pelritra.shangfutong.threelib.retrofit;

import android.content.Context;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.pelritra.shangfutong.data.cache.ObjectCache;
import com.pelritra.shangfutong.common.base.ShangFuTongApplication;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.common.bean.GetClientPrivateKeyBean;
import com.pelritra.shangfutong.common.bean.MerchantAddInfo;
import com.pelritra.shangfutong.common.bean.UserBaseInfoBean;
import com.pelritra.shangfutong.common.util.AppConfig;
import com.pelritra.shangfutong.common.util.ApkInstaller;
import com.pelritra.shangfutong.common.util.CommonUtil;
import com.pelritra.shangfutong.common.util.ToastUtil;
import com.pelritra.shangfutong.threelib.retrofit.rsa.RSAEncrypt;
import com.pelritra.shangfutong.threelib.retrofit.rsa.RSASignature;
import com.pelritra.shangfutong.threelib.retrofit.utils.RetrofitUtils;
import com.pelritra.shangfutong.threelib.retrofit.utils.OkHttp3Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Holds only static members: two Retrofit service proxies plus the call and body-building methods,
 * so there is no per-instance state and every call shares the same two proxies.
 */
public class NetWorks {
    /**
     * Retrofit proxy built once, when the class is first loaded, from the Retrofit that
     * RetrofitUtils returns at that moment; every Subscriber-form method posts through it except
     * the fromZdt branch of GetClientPrivateKey.
     */
    protected static final NetService service = RetrofitUtils.getInstance().getRetrofit().create(NetService.class);

    /**
     * The second service, for the calls of the older screens: RxJava 2 call adapter, same base URL
     * and shared OkHttp client.
     */
    private static final RxJava2NetService service2 = new Retrofit.Builder().baseUrl(AppConfig.getBaseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(OkHttp3Utils.getInstance().getOkHttpClient())
            .build().create(RxJava2NetService.class);

    /******************************************通用模块***********************************************/
    //获取客户私钥
    public static void GetClientPrivateKey(Map<String, String> params, boolean fromZdt, Subscriber<GetClientPrivateKeyBean> subscriber) {
        // With fromZdt set, a fresh NetService is created from the Retrofit that RetrofitUtils
        // returns now, not the one captured in service at class load, so a Retrofit that has
        // changed since then is picked up; the request body is the same in both branches.
        if (fromZdt) {
            // 重新创建服务实例
            setSubscribe(
                    RetrofitUtils.getInstance().getRetrofit().create(NetService.class)
                            .getClientPrivateKey(MapToJsonBody(params)), subscriber);
        } else {
            // The private key call uses MapToJsonBody, so the parameters go out as plain JSON with
            // no device number, encryption or sign; for params {"a":"1"} the body is {"a":"1"},
            // and a null map becomes the JSON literal null.
            setSubscribe(service.getClientPrivateKey(MapToJsonBody(params)), subscriber);
        }
    }

    /******************************************登录模块***********************************************/
    //环境检测
    public static void AppEnvironmentalDetection(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        // Sent without a session (the third argument is false), because
        // it runs before login.
        setSubscribe(service.appEnvironmentalDetection(Map2ToJsonBody(params, mContext, false)), subscriber);
    }

    //测试执照等
    public static void AppTestLicense(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        // Only the two AppTestLicense forms use Map3ToJsonBody: no session id, and a sign with a
        // six-digit random prefix, so the same params sent twice usually produce different sign
        // values.
        setSubscribe(service.appTestLicense(Map3ToJsonBody(params, mContext)), subscriber);
    }

    //检查更新
    public static void FindNewestVersion(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        // Like the environment check, the version check passes false, so no user info is needed
        // and the sign covers deviceNo plus reqData only.
        setSubscribe(service.doFindNewestVersion(Map2ToJsonBody(params, mContext, false)), subscriber);
    }

    //登录
    public static void LoginP(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        // Login itself builds the body the same way as the other calls; whether sessionId is added
        // depends only on the third argument.
        setSubscribe(service.doLogin(Map2ToJsonBody(params, mContext, false)), subscriber);
    }

    //代理信息
    public static void AgenetInfo(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        // Every Map2ToJsonBody call below in this form passes true, so Map2ToJsonBody must find
        // AppConfig.userInfo in memory or in the object cache; otherwise it shows a toast and
        // returns null, and the service method is then called with that null body.
        setSubscribe(service.doAgenetInfo(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    /******************************************钱包相关***********************************************/
    //获取银行卡信息
    public static void GetBankCardInfo(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        setSubscribe(service.doGetBankCardInfo(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    //获取钱包余额
    public static void GetAccountWalletBal(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        setSubscribe(service.doGetAccountWalletBal(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    //钱包余额提现限制查询
    public static void GetWithdrawDepositLimit(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        setSubscribe(service.doGetWithdrawDepositLimit(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    //钱包余额提现
    public static void WithdrawDeposit(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        setSubscribe(service.doWithdrawDeposit(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    //钱包余额提现记录查询
    public static void SelectWalletDepositPageInfo(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        setSubscribe(service.doSelectWalletDepositPageInfo(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    /******************************************待我处理***********************************************/
    //获取Token
    public static void GetAgentToken(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        setSubscribe(service.doGetAgentToken(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    //所有银行信息
    public static void BankTypeListAll(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        // Even plain reference lists such as this bank list pass true, so they too need a loaded
        // session before they can be built.
        setSubscribe(service.doBankTypeListAll(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    //省份列表查询
    public static void ProvinceListAll(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        setSubscribe(service.doProvinceListAll(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    //城市列表查询
    public static void CityListAll(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        setSubscribe(service.doCityListAll(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    //支行列表查询
    public static void SubBankList(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        setSubscribe(service.doSubBankList(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    //添加银行卡
    public static void AddBankCard(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        setSubscribe(service.doAddBankCard(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    //辅助调差查询
    public static void AssistRefundAmount(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        setSubscribe(service.doAssistRefundAmount(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    //智电通新增商户接口
    public static void AppMerchantJoinAdd(MerchantAddInfo merchantAddInfo, Context mContext, String token, Subscriber<CommonData> subscriber) {
        // Merchant add and edit take the whole MerchantAddInfo bean and a separate token instead
        // of a map; MerchantAddInfoToJsonBody adds sessionId without the cache reload that
        // Map2ToJsonBody performs, so the user info must already be in memory.
        setSubscribe(service.doAppMerchantJoinAdd(MerchantAddInfoToJsonBody(merchantAddInfo, mContext, token)), subscriber);
    }

    //智电通修改商户进件接口
    public static void AppMerchantJoinEdit(MerchantAddInfo merchantAddInfo, Context mContext, String token, Subscriber<CommonData> subscriber) {
        // Edit builds its body exactly as add does; only the endpoint differs.
        setSubscribe(service.doAppMerchantJoinEdit(MerchantAddInfoToJsonBody(merchantAddInfo, mContext, token)), subscriber);
    }

    //智电通查询商户进件详细信息接口
    public static void AppMerchantJoinDetail(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        // Detail lookup returns to the map form; the merchant is identified only by whatever keys
        // params holds, and those travel encrypted inside reqData.
        setSubscribe(service.doAppMerchantJoinDetail(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    //MCC查询接口
    public static void AppMccQuery(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        setSubscribe(service.doAppMccQuery(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    //二级MCC查询接口
    public static void AppSubMccQuery(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        setSubscribe(service.doAppSubMccQuery(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    //省份查询
    public static void AppProvinceQuery(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        setSubscribe(service.doAppProvinceQuery(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    //城市查询
    public static void AppCityQuery(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        setSubscribe(service.doAppCityQuery(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    //区县查询
    public static void AppCountyQuery(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        setSubscribe(service.doAppCountyQuery(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    //银行查询
    public static void AppBankQuery(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        setSubscribe(service.doAppBankQuery(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    //支行查询
    public static void AppSubBankQuery(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        setSubscribe(service.doAppSubBankQuery(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    //智电通查询商户审核接口
    public static void AppMerchantAuditList(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        setSubscribe(service.doAppMerchantAuditList(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    //智电通下载商户图片接口
    public static void AppMerchantImgDownload(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        setSubscribe(service.doAppMerchantImgDownload(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    //智电通终端申请接口
    public static void TerminalApply(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        setSubscribe(service.doAppTerminalApply(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    //智电通代申请查询下级商户接口
    public static void AppMerchantList(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        setSubscribe(service.doAppMerchantList(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    //智电通查询终端申请列表接口
    public static void AppTerminalApplyList(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        setSubscribe(service.doAppTerminalApplyList(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    //智电通获取终端申请详情列表接口
    public static void AppTerminalDetailList(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        setSubscribe(service.doAppTerminalDetailList(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    //智电通获取默认费率
    public static void AppMerchantJoinDefaultFee(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        setSubscribe(service.doAppMerchantJoinDefaultFee(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    /*****************************************我的***********************************************/
    //反馈意见保存反馈意见信息
    public static void SaveFeedbackInformation(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        setSubscribe(service.doSaveFeedbackInformation(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    /*****************************************商户认证***********************************************/
    public static void GetRegisterUrl(Map<String, String> params, Context mContext, Subscriber<CommonData> subscriber) {
        setSubscribe(service.getRegisterUrl(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    /*****************************************测试接口***********************************************/
    public static void Test(Map<String, String> params, Context mContext, Subscriber<ResponseBody> subscriber) {
        // Posts to the same path as the wallet balance call but is declared with ResponseBody, so
        // the raw response reaches the subscriber without Gson conversion and the subscriber has
        // to read or close that body itself.
        setSubscribe(service.doTest(Map2ToJsonBody(params, mContext, true)), subscriber);
    }

    /*****************************************旧版界面调用形式（RxJava 2）***********************************************/
    // The older screens call these with a DisposableObserver and keep the returned Disposable; each
    // body is built as the form above with the same name builds it, with the application as Context.
    //获取客户私钥
    public static Disposable GetClientPrivateKey(Map<String, String> params, DisposableObserver<GetClientPrivateKeyBean> observer) {
        // The RxJava 2 form has no fromZdt choice; it always posts through service2, with the same
        // plain JSON body as the Subscriber form.
        return subscribe2(service2.getClientPrivateKey(MapToJsonBody(params)), observer);
    }

    //环境检测
    public static Disposable AppEnvironmentalDetection(Map<String, String> params, DisposableObserver<CommonData> observer) {
        // The application instance is passed as the Context, so these forms need no Activity;
        // ApkInstaller reads the device number through it.
        return subscribe2(service2.appEnvironmentalDetection(Map2ToJsonBody(params, ShangFuTongApplication.getInstance(), false)), observer);
    }

    //测试执照等
    public static Disposable AppTestLicense(Map<String, String> params, DisposableObserver<CommonData> observer) {
        // As in its Subscriber counterpart, Map3ToJsonBody is used here, so the sign carries a
        // fresh six-digit random prefix on each call.
        return subscribe2(service2.appTestLicense(Map3ToJsonBody(params, ShangFuTongApplication.getInstance())), observer);
    }

    //检查更新
    public static Disposable FindNewestVersion(Map<String, String> params, DisposableObserver<CommonData> observer) {
        return subscribe2(service2.doFindNewestVersion(Map2ToJsonBody(params, ShangFuTongApplication.getInstance(), false)), observer);
    }

    //登录
    public static Disposable LoginP(Map<String, String> params, DisposableObserver<CommonData> observer) {
        // Login passes false, so it neither needs nor sends a session id; the loan, bank card and
        // pay password calls below all pass true.
        return subscribe2(service2.doLogin(Map2ToJsonBody(params, ShangFuTongApplication.getInstance(), false)), observer);
    }

    //借款合同列表
    public static Disposable QueryLoanContractList(Map<String, String> params, DisposableObserver<CommonData> observer) {
        // If Map2ToJsonBody returns null here (blank device number or no user info), service2 is
        // still called with that null body; the returned Disposable is the observer itself, which
        // subscribeWith hands back.
        return subscribe2(service2.doQueryLoanContractList(Map2ToJsonBody(params, ShangFuTongApplication.getInstance(), true)), observer);
    }

    //还款记录列表
    public static Disposable QueryRepayFlowList(Map<String, String> params, DisposableObserver<CommonData> observer) {
        return subscribe2(service2.doQueryRepayFlowList(Map2ToJsonBody(params, ShangFuTongApplication.getInstance(), true)), observer);
    }

    //最近一期还款
    public static Disposable QueryLatestRepayFlow(Map<String, String> params, DisposableObserver<CommonData> observer) {
        return subscribe2(service2.doQueryLatestRepayFlow(Map2ToJsonBody(params, ShangFuTongApplication.getInstance(), true)), observer);
    }

    //还款下单
    public static Disposable ConsumeLoan(Map<String, String> params, DisposableObserver<CommonData> observer) {
        // Callers hold the returned Disposable; disposing it, for example when the screen closes,
        // stops delivery of the order result to the observer.
        return subscribe2(service2.doConsumeLoan(Map2ToJsonBody(params, ShangFuTongApplication.getInstance(), true)), observer);
    }

    //还款结果查询
    public static Disposable ConsumeLoanResult(Map<String, String> params, DisposableObserver<CommonData> observer) {
        return subscribe2(service2.doConsumeLoanResult(Map2ToJsonBody(params, ShangFuTongApplication.getInstance(), true)), observer);
    }

    //额度信息
    public static Disposable QueryLimitInfo(Map<String, String> params, DisposableObserver<CommonData> observer) {
        return subscribe2(service2.doQueryLimitInfo(Map2ToJsonBody(params, ShangFuTongApplication.getInstance(), true)), observer);
    }

    //额度申请进度
    public static Disposable QueryApplyLimitScheduleInfo(Map<String, String> params, DisposableObserver<CommonData> observer) {
        return subscribe2(service2.doQueryApplyLimitScheduleInfo(Map2ToJsonBody(params, ShangFuTongApplication.getInstance(), true)), observer);
    }

    //申请额度
    public static Disposable ApplyLimitAdd(Map<String, String> params, DisposableObserver<CommonData> observer) {
        return subscribe2(service2.doApplyLimitAdd(Map2ToJsonBody(params, ShangFuTongApplication.getInstance(), true)), observer);
    }

    //支付银行卡列表
    public static Disposable ListBankCard(Map<String, String> params, DisposableObserver<CommonData> observer) {
        return subscribe2(service2.doListBankCard(Map2ToJsonBody(params, ShangFuTongApplication.getInstance(), true)), observer);
    }

    //解绑银行卡
    public static Disposable BankCarduntie(Map<String, String> params, DisposableObserver<CommonData> observer) {
        return subscribe2(service2.doBankCarduntie(Map2ToJsonBody(params, ShangFuTongApplication.getInstance(), true)), observer);
    }

    //添加支付银行卡
    public static Disposable AddPayBankCard(Map<String, String> params, DisposableObserver<CommonData> observer) {
        return subscribe2(service2.doAddPayBankCard(Map2ToJsonBody(params, ShangFuTongApplication.getInstance(), true)), observer);
    }

    //支付密码设置状态
    public static Disposable PayPwdSetStatus(Map<String, String> params, DisposableObserver<CommonData> observer) {
        return subscribe2(service2.doPayPwdSetStatus(Map2ToJsonBody(params, ShangFuTongApplication.getInstance(), true)), observer);
    }

    //修改支付密码
    public static Disposable PayPwdEdit(Map<String, String> params, DisposableObserver<CommonData> observer) {
        return subscribe2(service2.doPayPwdEdit(Map2ToJsonBody(params, ShangFuTongApplication.getInstance(), true)), observer);
    }

    //设置支付密码
    public static Disposable PayPwdSet(Map<String, String> params, DisposableObserver<CommonData> observer) {
        return subscribe2(service2.doPayPwdSet(Map2ToJsonBody(params, ShangFuTongApplication.getInstance(), true)), observer);
    }

    //重置支付密码
    public static Disposable PayPwdReset(Map<String, String> params, DisposableObserver<CommonData> observer) {
        return subscribe2(service2.doPayPwdReset(Map2ToJsonBody(params, ShangFuTongApplication.getInstance(), true)), observer);
    }

    //支付密码短信验证码
    public static Disposable PayPwdSms(Map<String, String> params, DisposableObserver<CommonData> observer) {
        // Like every call in this group, the SMS code request is signed over deviceNo, sessionId
        // and reqData, so without user info its body comes back null.
        return subscribe2(service2.doPayPwdSms(Map2ToJsonBody(params, ShangFuTongApplication.getInstance(), true)), observer);
    }


    /**
     * Json数据格式处理
     */
    public static RequestBody MerchantAddInfoToJsonBody(MerchantAddInfo merchantAddInfo, Context mContext, String token) {
        // A new Gson is built on each call and turns the whole bean into one JSON string.
        final Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        String s = gson.toJson(merchantAddInfo);
        Map<String, String> map = new HashMap<>();
        try {
            // Unlike the map builders, this one has no blank check on the device number; whatever
            // ApkInstaller returns goes into both the body and the signed text.
            String deviceNo = ApkInstaller.getDeviceNo(mContext);
            map.put("deviceNo", deviceNo);
            // AppConfig.userInfo is read directly with no cache reload; if it is null, the
            // NullPointerException lands in the catch below and the body holds only deviceNo.
            map.put("sessionId", AppConfig.userInfo.getSessionId());
            // A null token stays in the HashMap, but Gson's default settings drop null map values,
            // so the JSON then has no token key.
            map.put("token", token);
            // The bean's JSON string is encrypted as a single value, whereas the map builders hand
            // the map itself to RSAEncrypt.
            String reqData = RSAEncrypt.encrypt(s);
            map.put("reqData", reqData);
            // The sign covers the plain concatenation of deviceNo, sessionId and reqData in that
            // order, with no separators; for deviceNo "D1", sessionId "S9" and reqData "R" the
            // signed text is "D1S9R".
            String sign = RSASignature.sign(deviceNo + AppConfig.userInfo.getSessionId() + reqData);
            map.put("sign", sign);
        } catch (Exception e) {
            // Failures are only logged: the method still returns a body built from whatever
            // entries were put before the exception, for example deviceNo and sessionId with no
            // reqData or sign.
            e.printStackTrace();
        }
        // The outer map holds only Strings, so MapToJsonBody writes it as one flat JSON object.
        return MapToJsonBody(map);
    }

    /**
     * Json数据格式处理
     */
    public static RequestBody Map3ToJsonBody(Map<String, String> mapParam, Context mContext) {
        // Same outline as Map2ToJsonBody without the session branch: deviceNo, optional token,
        // reqData, and a sign prefixed with six random digits.
        Map<String, String> map = new HashMap<>();
        try {
            String deviceNo = ApkInstaller.getDeviceNo(mContext);
            // A blank device number aborts before anything is encrypted or signed: a toast tells
            // the user and the caller receives null instead of a body.
            if (CommonUtil.isBlank(deviceNo)) {
                ToastUtil.show(ShangFuTongApplication.getInstance(), "获取设备号失败，请退出重试...");
                return null;
            }
            // deviceNo begins the signed text in this builder, so it has to be known before
            // signing.
            map.put("deviceNo", deviceNo);
            // token处理
            if (null != mapParam && !CommonUtil.isBlank(mapParam.get("token"))) {
                map.put("token", mapParam.get("token")); //token
                // 去除token
                mapParam.remove("token");
            }
            // A new Random is created per call; its values only shape the sign prefix.
            Random rand = new Random();
            // 生成6位随机
            int rand1 = rand.nextInt(999999);
            int rand2 = rand1;
            // 不足6位则加100000
            if (rand1 < 100000) {
                rand2 = rand1 + 100000;
            } else {
                rand2 = rand1;
            }
            // The whole remaining parameter map, with the token already removed, is encrypted into
            // one reqData string.
            String reqData = RSAEncrypt.encrypt(mapParam);
            map.put("reqData", reqData);
            // The signature covers deviceNo followed by reqData; the six random digits are
            // prepended after signing and are not part of the signed text, so with rand2 = 100042
            // the field is "100042" followed by the signature.
            String sign = rand2 + RSASignature.sign(deviceNo + reqData);
            map.put("sign", sign);
        } catch (Exception e) {
            // As in the other builders, an exception is only logged and the partly filled map is
            // still sent.
            e.printStackTrace();
        }
        return MapToJsonBody(map);
    }

    /**
     * Json数据格式处理
     */
    public static RequestBody Map2ToJsonBody(Map<String, String> mapParam, Context mContext, boolean needSession) {
        // Builds the common body: deviceNo, optional token, sessionId when needSession is
        // set, encrypted reqData when parameters are given, and a sign over those values.
        Map<String, String> map = new HashMap<>();
        // Everything is collected in a fresh HashMap, so nothing from mapParam except a moved
        // token reaches the top level; all other parameters travel only inside reqData.
        try {
            String deviceNo = ApkInstaller.getDeviceNo(mContext);
            // A blank device number ends the build with a toast and a null result, checked before
            // any session lookup.
            if (CommonUtil.isBlank(deviceNo)) {
                ToastUtil.show(ShangFuTongApplication.getInstance(), "获取设备号失败，请退出重试...");
                return null;
            }
            map.put("deviceNo", deviceNo);
            // token处理
            if (null != mapParam && !CommonUtil.isBlank(mapParam.get("token"))) {
                // A non-blank token moves to the top-level token field and is removed from the
                // caller's map before encryption, so a map reused for a retry carries no token.
                map.put("token", mapParam.get("token")); //token
                // 去除token
                mapParam.remove("token");
            }
            // needSession alone decides whether sessionId is sent and signed.
            if (needSession) {
                // When the in-memory user info is missing, it is loaded from the object cache
                // under these two keys and kept in the static field, so later calls skip the
                // lookup.
                if (null == AppConfig.userInfo) {
                    AppConfig.userInfo = (UserBaseInfoBean) ObjectCache.getObject(ShangFuTongApplication.getInstance(), "user_names", "sessionid");
                    // If the cache has none either, the user sees a toast and the method returns
                    // null; the deviceNo and token already put are discarded with the local map.
                    if (null == AppConfig.userInfo) {
                        ToastUtil.show(ShangFuTongApplication.getInstance(), "获取必传数据失败，请退出重试...");
                        return null;
                    }
                }
                map.put("sessionId", AppConfig.userInfo.getSessionId());
                // With no parameters there is no reqData key at all and the sign covers deviceNo +
                // sessionId only; with parameters it covers deviceNo + sessionId + reqData.
                if (mapParam == null) {
                    String sign = RSASignature.sign(deviceNo + AppConfig.userInfo.getSessionId());
                    map.put("sign", sign);
                } else {
                    String reqData = RSAEncrypt.encrypt(mapParam);
                    map.put("reqData", reqData);
                    String sign = RSASignature.sign(deviceNo + AppConfig.userInfo.getSessionId() + reqData);
                    map.put("sign", sign);
                }
            } else {
                // Without a session the sign covers deviceNo alone or deviceNo + reqData; deviceNo
                // "D1" with reqData "R" gives the signed text "D1R".
                if (mapParam == null) {
                    String sign = RSASignature.sign(deviceNo);
                    map.put("sign", sign);
                } else {
                    String reqData = RSAEncrypt.encrypt(mapParam);
                    map.put("reqData", reqData);
                    String sign = RSASignature.sign(deviceNo + reqData);
                    map.put("sign", sign);
                }
            }
        } catch (Exception e) {
            // Any exception from the device lookup, encryption or signing is only logged, and the
            // body is still built from the entries already in the map.
            e.printStackTrace();
        }
        return MapToJsonBody(map);
    }


    /**
     * Json数据格式处理
     */
    public static RequestBody MapToJsonBody(Map<String, String> map) {
        // With String keys and values, enableComplexMapKeySerialization changes nothing visible;
        // the map becomes a flat JSON object such as {"deviceNo":"D1","sign":"X"}, with key order
        // following the HashMap's iteration.
        final Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        String s = gson.toJson(map);
        // Wraps the JSON text as a UTF-8 application/json body; the interface headers repeat that
        // content type.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), s);
    }

    /**
     * 数据订阅
     */
    public static <T> void setSubscribe(Observable<T> apiObservable, Subscriber<T> apiSubscriber) {
        // Subscribing starts the request, and observeOn delivers onNext, onError and onCompleted
        // on the Android main thread, so the subscriber may update views directly; nothing is
        // returned, so the caller can cancel only through its own Subscriber, for example by
        // unsubscribing it.
        apiObservable
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.newThread())  //请求在新的子线程中执行
                .observeOn(AndroidSchedulers.mainThread())  //请求完成后在主线程中执行
                .subscribe(apiSubscriber);
    }

    /**
     * 数据订阅（RxJava 2）
     */
    private static <T> Disposable subscribe2(io.reactivex.Observable<T> observable, DisposableObserver<T> observer) {
        // subscribeWith returns the observer it was given, so the Disposable each caller returns
        // is that same DisposableObserver; the request runs on the io scheduler and results arrive
        // on the main thread.
        return observable
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(observer);
    }

    /**
     * Retrofit turns each annotated method into a POST of the given JSON body; because every path
     * begins with '/', it resolves against the host of the base URL and ignores any path the base
     * URL carries. Each method returns a cold RxJava 1 Observable, so nothing is sent until
     * setSubscribe subscribes.
     */
    private interface NetService {
        /******************************************通用模块***********************************************/
        //获取客户私钥
        @POST("/v3/getClientPrivateKey")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<GetClientPrivateKeyBean> getClientPrivateKey(@Body RequestBody requestBody);

        /******************************************登录模块***********************************************/
        //环境检测
        @POST("/v3/app/appZdtEnvironmentalDetection")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> appEnvironmentalDetection(@Body RequestBody requestBody);

        //测试执照等
        @POST("/v3/app/appZdtTestLicense")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> appTestLicense(@Body RequestBody requestBody);

        //检查更新
        @POST("/v3/app/findZdtNewestVersion")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doFindNewestVersion(@Body RequestBody requestBody);

        //登录
        @POST("/v3/agent/login")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doLogin(@Body RequestBody requestBody);

        //代理信息
        @POST("/v3/agent/agentInfo")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doAgenetInfo(@Body RequestBody requestBody);

        /******************************************钱包相关***********************************************/
        //获取银行卡信息
        @POST("/v3/agent/getBankCardInfo")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doGetBankCardInfo(@Body RequestBody requestBody);

        //获取钱包余额
        @POST("/v3/wallet/getAccountWalletBal")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doGetAccountWalletBal(@Body RequestBody requestBody);

        //钱包余额提现限制查询
        @POST("/v3/wallet/getWithdrawDepositLimit")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doGetWithdrawDepositLimit(@Body RequestBody requestBody);

        //钱包余额提现
        @POST("/v3/agent/withdrawDeposit")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doWithdrawDeposit(@Body RequestBody requestBody);

        //钱包余额提现记录查询
        @POST("/v3/agent/selectWithdrawalsResult")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doSelectWalletDepositPageInfo(@Body RequestBody requestBody);

        /******************************************待我处理***********************************************/
        //获取Token
        @POST("/v3/getZdtToken")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doGetAgentToken(@Body RequestBody requestBody);

        //所有银行信息
        @POST("/v3/bankType/bankTypeListAll")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doBankTypeListAll(@Body RequestBody requestBody);

        //省份列表查询
        @POST("/v3/province/provinceListAll")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doProvinceListAll(@Body RequestBody requestBody);

        //城市列表查询
        @POST("/v3/city/cityListAll")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doCityListAll(@Body RequestBody requestBody);

        //支行列表查询
        @POST("/v3/bankInfo/subBankList")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doSubBankList(@Body RequestBody requestBody);

        //添加银行卡
        @POST("/v3/wallet/addBankCard")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doAddBankCard(@Body RequestBody requestBody);

        //辅助调差查询
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        @POST("/v3/agent/assistRefundAmount")
        Observable<CommonData> doAssistRefundAmount(@Body RequestBody requestBody);

        //智电通新增商户接口
        @POST("/v3/appMerchant/appMerchantNewJoinAdd")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doAppMerchantJoinAdd(@Body RequestBody requestBody);

        //智电通修改商户进件接口
        @POST("/v3/appMerchant/appMerchantNewJoinEdit")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doAppMerchantJoinEdit(@Body RequestBody requestBody);

        //智电通查询商户进件详细信息接口
        @POST("/v3/appMerchant/appMerchantNewJoinDetail")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doAppMerchantJoinDetail(@Body RequestBody requestBody);

        //MCC查询接口
        @POST("/v3/appMerchant/appMccQuery")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doAppMccQuery(@Body RequestBody requestBody);

        //二级MCC查询接口
        @POST("/v3/appMerchant/appSubMccQuery")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doAppSubMccQuery(@Body RequestBody requestBody);

        //省份查询
        @POST("/v3/appMerchant/appProvinceQuery")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doAppProvinceQuery(@Body RequestBody requestBody);

        //城市查询
        @POST("/v3/appMerchant/appCityQuery")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doAppCityQuery(@Body RequestBody requestBody);

        //区县查询
        @POST("/v3/appMerchant/appCountyQuery")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doAppCountyQuery(@Body RequestBody requestBody);

        //银行查询
        @POST("/v3/appMerchant/appBankQuery")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doAppBankQuery(@Body RequestBody requestBody);

        //支行查询
        @POST("/v3/appMerchant/appSubBankQuery")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doAppSubBankQuery(@Body RequestBody requestBody);

        //智电通查询商户审核接口
        @POST("/v3/appMerchant/appMerchantAuditList")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doAppMerchantAuditList(@Body RequestBody requestBody);

        //智电通下载商户图片接口
        @POST("/v3/appMerchant/appMerchantImgDownload")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doAppMerchantImgDownload(@Body RequestBody requestBody);

        //智电通终端申请接口
        @POST("/v3/appTerminal/appTerminalApply")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doAppTerminalApply(@Body RequestBody requestBody);

        //智电通代申请查询下级商户接口
        @POST("/v3/appMerchant/appMerchantList")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doAppMerchantList(@Body RequestBody requestBody);

        //智电通查询终端申请列表接口
        @POST("/v3/appTerminal/appTerminalApplyList")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doAppTerminalApplyList(@Body RequestBody requestBody);

        //智电通获取终端申请详情列表接口
        @POST("/v3/appTerminal/appTerminalDetailList")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doAppTerminalDetailList(@Body RequestBody requestBody);

        //智电通获取默认费率
        @POST("/v3/appMerchant/appMerchantJoinDefaultFee")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doAppMerchantJoinDefaultFee(@Body RequestBody requestBody);

        /*****************************************我的***********************************************/
        //反馈意见保存反馈意见信息
        @POST("/v3/advise/saveZdtFeedbackInformation")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doSaveFeedbackInformation(@Body RequestBody requestBody);

        /*****************************************商户认证***********************************************/
        @POST("/v3/posMerch/getRegisterUrl")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> getRegisterUrl(@Body RequestBody requestBody);

        /*****************************************测试接口***********************************************/
        @POST("/v3/wallet/getAccountWalletBal")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<ResponseBody> doTest(@Body RequestBody requestBody);


    }

    /**
     * The same endpoints for the RxJava 2 form, with the same headers and body.
     */
    private interface RxJava2NetService {
        //获取客户私钥
        @POST("/v3/getClientPrivateKey")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        io.reactivex.Observable<GetClientPrivateKeyBean> getClientPrivateKey(@Body RequestBody requestBody);

        //环境检测
        @POST("/v3/app/appZdtEnvironmentalDetection")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        io.reactivex.Observable<CommonData> appEnvironmentalDetection(@Body RequestBody requestBody);

        //测试执照等
        @POST("/v3/app/appZdtTestLicense")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        io.reactivex.Observable<CommonData> appTestLicense(@Body RequestBody requestBody);

        //检查更新
        @POST("/v3/app/findZdtNewestVersion")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        io.reactivex.Observable<CommonData> doFindNewestVersion(@Body RequestBody requestBody);

        //登录
        @POST("/v3/agent/login")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        io.reactivex.Observable<CommonData> doLogin(@Body RequestBody requestBody);

        //借款合同列表
        @POST("/v3/loan/queryLoanContractList")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        io.reactivex.Observable<CommonData> doQueryLoanContractList(@Body RequestBody requestBody);

        //还款记录列表
        @POST("/v3/loan/queryRepayFlowList")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        io.reactivex.Observable<CommonData> doQueryRepayFlowList(@Body RequestBody requestBody);

        //最近一期还款
        @POST("/v3/loan/queryLatestRepayFlow")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        io.reactivex.Observable<CommonData> doQueryLatestRepayFlow(@Body RequestBody requestBody);

        //还款下单
        @POST("/v3/loan/consumeLoan")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        io.reactivex.Observable<CommonData> doConsumeLoan(@Body RequestBody requestBody);

        //还款结果查询
        @POST("/v3/loan/consumeLoanResult")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        io.reactivex.Observable<CommonData> doConsumeLoanResult(@Body RequestBody requestBody);

        //额度信息
        @POST("/v3/loan/queryLimitInfo")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        io.reactivex.Observable<CommonData> doQueryLimitInfo(@Body RequestBody requestBody);

        //额度申请进度
        @POST("/v3/loan/queryApplyLimitScheduleInfo")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        io.reactivex.Observable<CommonData> doQueryApplyLimitScheduleInfo(@Body RequestBody requestBody);

        //申请额度
        @POST("/v3/loan/applyLimitAdd")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        io.reactivex.Observable<CommonData> doApplyLimitAdd(@Body RequestBody requestBody);

        //支付银行卡列表
        @POST("/v3/bankCard/listBankCard")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        io.reactivex.Observable<CommonData> doListBankCard(@Body RequestBody requestBody);

        //解绑银行卡
        @POST("/v3/bankCard/bankCardUntie")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        io.reactivex.Observable<CommonData> doBankCarduntie(@Body RequestBody requestBody);

        //添加支付银行卡
        @POST("/v3/bankCard/addBankCard")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        io.reactivex.Observable<CommonData> doAddPayBankCard(@Body RequestBody requestBody);

        //支付密码设置状态
        @POST("/v3/payPwd/payPwdSetStatus")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        io.reactivex.Observable<CommonData> doPayPwdSetStatus(@Body RequestBody requestBody);

        //修改支付密码
        @POST("/v3/payPwd/payPwdEdit")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        io.reactivex.Observable<CommonData> doPayPwdEdit(@Body RequestBody requestBody);

        //设置支付密码
        @POST("/v3/payPwd/payPwdSet")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        io.reactivex.Observable<CommonData> doPayPwdSet(@Body RequestBody requestBody);

        //重置支付密码
        @POST("/v3/payPwd/payPwdReset")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        io.reactivex.Observable<CommonData> doPayPwdReset(@Body RequestBody requestBody);

        //支付密码短信验证码
        @POST("/v3/payPwd/payPwdSms")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        io.reactivex.Observable<CommonData> doPayPwdSms(@Body RequestBody requestBody);
    }
}
