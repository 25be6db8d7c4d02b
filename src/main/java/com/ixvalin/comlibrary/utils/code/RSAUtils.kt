/*
 * Encrypts and decrypts with RSA through javax.crypto.Cipher, reading keys as Base64 text via
 * Base64Utils. The public-key methods parse getPublicKey() as an X.509 spec and run the data in
 * chunks of MAX_ENCRYPT_BLOCK or MAX_DECRYPT_BLOCK bytes, joining each chunk's output in a
 * ByteArrayOutputStream. decryptByPrivateKey takes a caller-supplied PKCS#8 key and makes one
 * doFinal call. Each call builds a new KeyFactory and Cipher, so no cipher state is kept between
 * calls.
 */
package com.ixvalin.comlibrary.utils.code

import com.ixvalin.comlibrary.base.LibConstant
import java.io.ByteArrayOutputStream
import java.security.Key
import java.security.KeyFactory
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec

import javax.crypto.Cipher

object RSAUtils{

    /**
     * 非对称密钥算法
     */
    var KEY_ALGORITHM: String = "RSA"
        /**
         * Outside code can read the algorithm name, but only this object can assign it.
         */
        private set

    /**
     * 公钥
     */
    private var publicKey: String = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCWh20Q2gt8zx+eL+dCCsJTcCi3BgmUr+y0ui7PedFbd1exMs9SwpnIm6rrf64U05c4DqZSLhIrZMuNbF27ln4Z4DEsV0ksUwzi4AMUizOqzFq8OkRAwWEiDwRHK4ho0otRa7xH6exbL3ONwo2kJR+81u2AkEGvRSh2nx74j0bzMQIDAQAB"

    /**
     * RSA最大加密明文大小,128-11
     */
    private var MAX_ENCRYPT_BLOCK: Int = 117

    /**
     * RSA最大解密密文大小 ,128
     */
    private var MAX_DECRYPT_BLOCK: Int = 128

    /**
     * 加密算法/加密模式/填充方式
     */
    private var TRANSFORMATION: String = "RSA/None/PKCS1Padding"
    /**
     * Byte form of "#PART#", encoded as UTF-8 by Kotlin's toByteArray default.
     */
    val DEFAULT_SPLIT = "#PART#".toByteArray()


    /**
     * 私钥解密
     *
     */
    @Throws(Exception::class)
    fun decryptByPrivateKey(encryptedData: ByteArray, privateKey: String): ByteArray {
        // privateKey is Base64 text of a PKCS#8 key, and a bad string or key makes this throw.
        val keyBytes: ByteArray = Base64Utils.decode(privateKey)
        val pkcs8KeySpec = PKCS8EncodedKeySpec(keyBytes)
        val keyFactory: KeyFactory = KeyFactory.getInstance(KEY_ALGORITHM)
        val privateK = keyFactory.generatePrivate(pkcs8KeySpec)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, privateK)
        // A single doFinal runs over the whole array with no chunking, so encryptedData must be
        // one cipher block.
        return cipher.doFinal(encryptedData)
    }

    /**
     * 公钥加密
     *
     * @param content 待加密数据
     * @return String
     */
    @Throws(Exception::class)
    fun encryptByPublicKey(content: String): String {
        val data = content.toByteArray()
        val keyBytes: ByteArray = Base64Utils.decode(getPublicKey())
        val x509KeySpec = X509EncodedKeySpec(keyBytes)
        val keyFactory: KeyFactory = KeyFactory.getInstance(KEY_ALGORITHM)
        val publicK: Key = keyFactory.generatePublic(x509KeySpec)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, publicK)
        val inputLen = data.size
        val out = ByteArrayOutputStream()
        var offSet = 0
        var cache: ByteArray
        var i = 0
        // 对数据分段加密
        while (inputLen - offSet > 0) {
            // Example with 300 input bytes: chunks start at 0, 117 and 234, with lengths 117, 117
            // and 66, and each is encrypted by its own doFinal call.
            cache = if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK)
            } else {
                cipher.doFinal(data, offSet, inputLen - offSet)
            }
            out.write(cache, 0, cache.size)
            // The offset is derived from the chunk count, so it stays a multiple of
            // MAX_ENCRYPT_BLOCK until the loop ends.
            i++
            offSet = i * MAX_ENCRYPT_BLOCK
        }
        val encryptedData = out.toByteArray()
        out.close()
        // Chunk outputs are concatenated in order and Base64-encoded as one string.
        return Base64Utils.encode(encryptedData)
    }

    /**
     * 公钥解密
     *
     * @param content 待解密数据(String)
     * @return String
     */
    @Throws(Exception::class)
    fun decryptByPublicKey(content: String): String {
        // content must be Base64 of ciphertext chunks laid end to end, because the loop below
        // splits it every MAX_DECRYPT_BLOCK bytes.
        val encryptedData = Base64Utils.decode(content)
        val keyBytes: ByteArray = Base64Utils.decode(getPublicKey())
        val x509KeySpec = X509EncodedKeySpec(keyBytes)
        val keyFactory: KeyFactory = KeyFactory.getInstance(KEY_ALGORITHM)
        val publicK: Key = keyFactory.generatePublic(x509KeySpec)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, publicK)
        val inputLen = encryptedData.size
        val out = ByteArrayOutputStream()
        var offSet = 0
        var cache: ByteArray
        var i = 0

        // 对数据分段解密
        while (inputLen - offSet > 0) {
            // Example with 256 decoded bytes: two chunks of 128 bytes, at offsets 0 and 128.
            cache = if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                cipher.doFinal(encryptedData, offSet, MAX_DECRYPT_BLOCK)
            } else {
                cipher.doFinal(encryptedData, offSet, inputLen - offSet)
            }
            out.write(cache, 0, cache.size)
            i++
            offSet = i * MAX_DECRYPT_BLOCK
        }
        val decryptedData = out.toByteArray()
        out.close()
        // Decodes the joined plaintext as UTF-8, the encoding that encryptByPublicKey uses.
        return String(decryptedData)
    }

    /**
     * 获取RSA公钥
     * @return String
     */
    fun getPublicKey(): String{
        // Picks the key by comparing appId with LibConstant.APPID_NEWCIVAROBORT, and on no match
        // returns the same key text that publicKey holds.
        val appId = "sp"
        if(appId == LibConstant.APPID_NEWCIVAROBORT){
            return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDsmjuYhh80jqGKtQmI/W7p3WUIqThKS5fXdMlmj+HMwt50O5ABN3E83rOJ/zsNv/OSedil8IKxaWOOkBqZyc+69NJSCD0D1pOOZZpUDJH2h4FAvbliBfi5fWKK+2WXYZ7von+R+7789UZbdrunWkPofa5NQusIb9sWoS3C/n4q1QIDAQAB"
        }
        return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCWh20Q2gt8zx+eL+dCCsJTcCi3BgmUr+y0ui7PedFbd1exMs9SwpnIm6rrf64U05c4DqZSLhIrZMuNbF27ln4Z4DEsV0ksUwzi4AMUizOqzFq8OkRAwWEiDwRHK4ho0otRa7xH6exbL3ONwo2kJR+81u2AkEGvRSh2nx74j0bzMQIDAQAB"
    }

}
