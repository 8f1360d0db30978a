package com.pelritra.shangfutong.threelib.retrofit.rsa;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelritra.shangfutong.common.bean.CommonData;

import java.util.List;

/**
 * 应答数据解析：先用服务端公钥验签，再用 Gson 解析 data。
 * <p>
 * 签名不符或数据无法解析时返回 null。
 */
public class GsonUtil {

    /**
     * 验签后把 data 解析为对象
     *
     * @param signText 被签名文本（code + message + data）
     * @param data     JSON 文本
     * @param sign     服务端签名
     * @param cls      目标类型
     */
    public static <T> T gsonToObject(String signText, String data, String sign, Class<T> cls) {
        // The signature covers the exact data string, so data must be verified as received, before
        // any trimming or re-serializing.
        if (!RSASignature.verify(signText, sign)) {
            return null;
        }
        try {
            return new Gson().fromJson(data, cls);
        } catch (Exception e) {
            // A bad signature and unparseable JSON both give null, so callers cannot tell them
            // apart.
            return null;
        }
    }

    /**
     * 验签后把 data 解析为列表（可修改）
     *
     * @param signText 被签名文本（code + message + data）
     * @param data     JSON 数组文本
     * @param sign     服务端签名
     * @param cls      元素类型
     */
    public static <T> List<T> gsonToObjectList(String signText, String data, String sign, Class<T> cls) {
        if (!RSASignature.verify(signText, sign)) {
            return null;
        }
        try {
            // The parameterized type keeps the element class. A plain List.class would give Gson's
            // default map elements instead of cls.
            return new Gson().fromJson(data, TypeToken.getParameterized(List.class, cls).getType());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 以应答的 code + message + data 验签后解析 data
     */
    public static <T> T gsonToObject(CommonData commonData, Class<T> cls) {
        // The parts are joined without separators: code "00", message "ok" and data "{}" are
        // verified as "00ok{}". A null part becomes "null".
        return gsonToObject(commonData.getCode() + commonData.getMessage() + commonData.getData(), commonData.getData(), commonData.getSign(), cls);
    }

    /**
     * 以应答的 code + message + data 验签后把 data 解析为列表（可修改）
     */
    public static <T> List<T> gsonToObjectList(CommonData commonData, Class<T> cls) {
        return gsonToObjectList(commonData.getCode() + commonData.getMessage() + commonData.getData(), commonData.getData(), commonData.getSign(), cls);
    }
}
