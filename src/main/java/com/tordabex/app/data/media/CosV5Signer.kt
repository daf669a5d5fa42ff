/*
 * Builds a time-limited authorization string for storage requests. An HMAC-SHA1 of the time window
 * gives a signing key, which then signs the SHA-1 hex of the method and path.
 */
package com.tordabex.app.data.media

import java.security.MessageDigest
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** 腾讯云 COS API v5 签名（无 header/query 参与签名）。 */
object CosV5Signer {
    fun sign(
        secretId: String,
        secretKey: String,
        method: String,
        uriPath: String,
        startTime: Long,
        endTime: Long,
    ): String {
        // Both bounds are used as given, e.g. 1000;1600. The same window fills both sign-time and
        // key-time.
        val keyTime = "$startTime;$endTime"
        val signKey = hmacSha1Hex(secretKey, keyTime)
        // The path goes in unencoded as passed, so GET with /a.jpg gives "get\n/a.jpg\n\n\n".
        val httpString = "${method.lowercase(Locale.US)}\n$uriPath\n\n\n"
        val stringToSign =
            "sha1\n$keyTime\n${sha1Hex(httpString)}\n"
        // The hex text of signKey, not its raw bytes, is the key for the second HMAC.
        val signature = hmacSha1Hex(signKey, stringToSign)
        return "q-sign-algorithm=sha1&q-ak=$secretId&q-sign-time=$keyTime&q-key-time=$keyTime&q-header-list=&q-url-param-list=&q-signature=$signature"
    }

    private fun sha1Hex(data: String): String {
        val md = MessageDigest.getInstance("SHA-1")
        // Two lowercase hex digits per byte, so a SHA-1 digest gives 40 characters.
        return md.digest(data.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
    }

    private fun hmacSha1Hex(
        key: String,
        data: String,
    ): String {
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA1"))
        return mac.doFinal(data.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
    }
}
