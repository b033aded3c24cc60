package app.util

import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

// 功能: 运营商登录参数的 AES 加密
object AesUtils {
    /**
     * 由 appKey 得到 32 位十六进制串 (MD5), 前 16 位与后 16 位分别作密钥和向量
     */
    @JvmStatic
    fun deriveKey(source: String): String = md5Hex(source)

    /**
     * AES/CBC/PKCS5Padding
     */
    @JvmStatic
    fun encrypt(data: ByteArray, key: String, iv: String): ByteArray {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"), IvParameterSpec(iv.toByteArray(Charsets.UTF_8)))
        return cipher.doFinal(data)
    }

    private fun md5Hex(source: String): String =
            MessageDigest.getInstance("MD5").digest(source.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
