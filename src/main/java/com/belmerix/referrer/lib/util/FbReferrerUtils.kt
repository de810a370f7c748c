/*
 * Decrypts AES-GCM encrypted referrer content into a string map. decryptFbContent hex-decodes the
 * nonce and data taken from FbReferrerContent and turns the Base64-wrapped hex key into raw key
 * bytes. It passes these to decryptData and parses the plaintext JSON with Gson. Every crypto
 * failure, including a failed tag check, is thrown to the caller.
 */
package com.belmerix.referrer.lib.util

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object FbReferrerUtils {

    /**
     * Tag size in bytes: it is used as 128 bits for GCMParameterSpec and as the count of trailing
     * data characters split off as the tag.
     */
    const val GCM_TAG_LENGTH = 16
    const val HEX_CHARS_STR = "0123456789abcdef" // Characters hexadecimales

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun decryptFbContent(fbReferrerContent: FbReferrerContent, fbReferrerKey: String): Map<String, String> {
        val iv = hexStringToByteArray(fbReferrerContent.source.nonce)

        // The data string is split 16 characters from its end, e.g. 64 hex chars give 24
        // ciphertext bytes and 8 tag bytes. Since decryptData joins them again, doFinal sees the
        // same 32 bytes as decoding the whole string would give.
        val encryptedData = hexStringToByteArray(fbReferrerContent.source.data.toByteArray().copyOfRange(0,fbReferrerContent.source.data.toByteArray().size-GCM_TAG_LENGTH).decodeToString())

        val tag = hexStringToByteArray(fbReferrerContent.source.data.toByteArray().copyOfRange(fbReferrerContent.source.data.toByteArray().size-GCM_TAG_LENGTH,fbReferrerContent.source.data.toByteArray().size).decodeToString())

        // decode key
        val base64Decoded = Base64.decode(fbReferrerKey, Base64.NO_PADDING)

        // The Base64 text holds the key as hex, so the decoded bytes are hex-decoded again. AES
        // needs 16, 24 or 32 key bytes, i.e. 32, 48 or 64 hex characters, or init throws
        // InvalidKeyException.
        val keyBytes = hexStringToByteArray(base64Decoded.decodeToString())

        val decryptedData = decryptData(encryptedData, keyBytes, iv, tag)

        // Transforma in MAP
        return Gson().fromJson(decryptedData.decodeToString(), object : TypeToken<Map<String, String>>() {}.type)
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    private fun decryptData(ciphertext: ByteArray, key: ByteArray, iv: ByteArray, tag: ByteArray): ByteArray {
        val secretKey = getSecretKeyFromString(key)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The tag length is given in bits, 16 * 8 = 128, so doFinal treats the last 16 bytes of
        // its input as the tag and throws if it does not match.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(GCM_TAG_LENGTH * 8, iv))
        val output = ciphertext + tag
        return cipher.doFinal(output)
    }

    private fun getSecretKeyFromString(keyBytes: ByteArray): SecretKey {
        return SecretKeySpec(keyBytes, 0, keyBytes.size, "AES")
    }

    /**
     * Two characters make one byte, e.g. "a1" gives (10 shl 4) or 1 = 161, stored as -95. The
     * input must be even-length lowercase hex, since an odd length makes s[i + 1] throw.
     */
    private fun hexStringToByteArray(s: String): ByteArray {
        val len = s.length
        val data = ByteArray(len / 2)
        var i = 0
        while (i < len) {
            val highNibble = HEX_CHARS_STR.indexOf(s[i])
            val lowNibble = HEX_CHARS_STR.indexOf(s[i + 1])
            data[i / 2] = ((highNibble shl 4) or lowNibble).toByte()
            i += 2
        }
        return data
    }
}
