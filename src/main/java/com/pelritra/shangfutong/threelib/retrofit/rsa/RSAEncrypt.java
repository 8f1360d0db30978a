package com.pelritra.shangfutong.threelib.retrofit.rsa;

import android.util.Base64;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * 用服务端公钥加密请求数据（reqData、masterKey）。
 * <p>
 * RSA/ECB/PKCS1Padding，明文按（密钥字节数 - 11）分块加密，密文块依次拼接后整体 Base64 一次。
 */
public class RSAEncrypt {

    /** 服务端 RSA 公钥（X.509，Base64） */
    public static final String SERVER_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmRe3fp4mW2NT5igv/LWCMXyQICpfMh6SLOPVM+3EaxsdfAA/FSpoUbaq4bgB4O6Le0B2W9cFgptjyf0ca/J6zb6N0MU6ZDNHYhu0dDIr673LVpgfMK80SX4+bNDuVMy5Jj+11Ht5Tp4nxhAQp1voKfUCLy8ayRoByTVTS/GpMUHjQTfDO0dQsjLQzA1nYAHbZz3Sn+vhcocVbYjCwBzpYQbuBVBQ0TRBy4esOAbV3BrfHu1flitbIqyFLWHKJutEBANmgBnu2jnSVoqNlu+brPNGDT5WaXVFqCYoWiZtf0TPjRlnSMFljTx2r9+PYxm4wnTIwL4ACdz2MtMwusVmOwIDAQAB";

    /**
     * 加密字符串（UTF-8）
     *
     * @param data 明文
     * @return Base64 密文
     */
    public static String encrypt(String data) throws Exception {
        PublicKey publicKey = getServerPublicKey();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 padding takes 11 bytes per block, so a 2048-bit modulus would allow 256 - 11 =
        // 245 plaintext bytes per block.
        int blockSize = ((RSAPublicKey) publicKey).getModulus().bitLength() / 8 - 11;
        // Blocks are cut on UTF-8 bytes, so one multi-byte character may be split across two
        // blocks. The receiver has to join the decrypted blocks before decoding the text.
        byte[] plain = data.getBytes("UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each doFinal returns one modulus-sized ciphertext block. Empty input skips the loop and
        // returns an empty string.
        for (int offset = 0; offset < plain.length; offset += blockSize) {
            out.write(cipher.doFinal(plain, offset, Math.min(blockSize, plain.length - offset)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 加密参数表：先转为 Gson JSON，再按字符串加密
     *
     * @param params 参数
     * @return Base64 密文
     */
    public static String encrypt(Map<String, String> params) throws Exception {
        // Key order in the JSON follows the map's iteration order.
        return encrypt(new Gson().toJson(params));
    }

    /**
     * 服务端公钥对象
     */
    static PublicKey getServerPublicKey() throws Exception {
        // The key is decoded again on every call and is not kept.
        byte[] keyBytes = Base64.decode(SERVER_PUBLIC_KEY, Base64.NO_WRAP);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
    }
}
