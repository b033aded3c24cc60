package app.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 一键登录 token 加密
 */
public class AesUtils {

    /** 由 appKey 得到 32 位十六进制串（MD5），前 16 位与后 16 位分别用作密钥与向量 */
    public static String deriveKey(String appKey) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(appKey.getBytes("utf-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** AES/CBC/PKCS5Padding */
    public static byte[] encrypt(byte[] data, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("utf-8"), "AES"), new IvParameterSpec(iv.getBytes("utf-8")));
        return cipher.doFinal(data);
    }
}
