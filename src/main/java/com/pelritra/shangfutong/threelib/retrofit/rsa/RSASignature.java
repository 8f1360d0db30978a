package com.pelritra.shangfutong.threelib.retrofit.rsa;

import android.util.Base64;

import com.pelritra.shangfutong.common.util.AppConfig;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 请求签名与应答验签（SHA1withRSA）。
 * <p>
 * 签名用客户私钥 {@link AppConfig#token}（PKCS#8，Base64）；验签用服务端公钥。签名值为 Base64。
 */
public class RSASignature {

    private static final String ALGORITHM = "SHA1withRSA";

    /**
     * 用客户私钥签名
     *
     * @param content 待签名文本（UTF-8）
     * @return Base64 签名
     */
    public static String sign(String content) throws Exception {
        // The private key is parsed from AppConfig.token on every call, so the token must hold a
        // Base64 PKCS#8 key whenever sign runs.
        byte[] keyBytes = Base64.decode(AppConfig.token, Base64.NO_WRAP);
        PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
        Signature signature = Signature.getInstance(ALGORITHM);
        signature.initSign(privateKey);
        // Both sides must sign the UTF-8 bytes of the same text.
        signature.update(content.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /**
     * 用服务端公钥验签
     *
     * @param content 被签名文本（UTF-8）
     * @param sign    Base64 签名
     * @return 签名有效时为 true；签名无效或无法校验时为 false
     */
    public static boolean verify(String content, String sign) {
        try {
            Signature signature = Signature.getInstance(ALGORITHM);
            // Verification uses the same server public key as RSAEncrypt.
            signature.initVerify(RSAEncrypt.getServerPublicKey());
            signature.update(content.getBytes("UTF-8"));
            return signature.verify(Base64.decode(sign, Base64.NO_WRAP));
        } catch (Exception e) {
            // Any failure returns false instead of throwing, including null content, bad Base64 or
            // a key that cannot be parsed.
            return false;
        }
    }
}
