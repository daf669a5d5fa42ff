// Stand-in for Tencent Cloud Object Storage (COS): the one bucket that data/media/ChangeMediaUploader PUTs to at
// https://{bucket}.cos.{region}.myqcloud.com/{key}. JDK HttpsServer on 127.0.0.1:443 with the certificate that the
// build makes (target/tls, see pom.xml); the JVMs that reach it get a hosts file naming BUCKET's host 127.0.0.1 and
// a trust store holding that certificate. A PUT needs the x-cos-security-token of credentials handed out by
// media/cos-sts, a COS v5 signature made with their secret key, and a key under their allowPrefix; the bytes are
// kept in memory and served to GET as they are (image-processing queries such as ?imageMogr2/... are not applied).
package com.tordabex.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URLEncoder
import java.security.KeyStore
import java.security.MessageDigest
import java.security.Security
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class CosStandIn(
    private val port: Int = 443,
    private val keystore: String = System.getProperty("cos.standin.keystore") ?: "target/tls/server.p12",
) {
    class Credentials(
        val secretId: String,
        val secretKey: String,
        val sessionToken: String,
        val startTime: Long,
        val expiredTime: Long,
        val allowPrefix: String,
        val userId: Long,
    )

    class StoredObject(val bytes: ByteArray, val contentType: String, val ownerId: Long, val uploadedAt: String)

    val host = "$BUCKET.cos.$REGION.myqcloud.com"
    private val sessions = ConcurrentHashMap<String, Credentials>()
    private val objects = ConcurrentHashMap<String, StoredObject>()
    private var server: HttpServer? = null

    fun url(key: String) = "https://$host/$key"

    /** Temporary credentials for one user, good for keys under [allowPrefix]. */
    fun issue(userId: Long, allowPrefix: String, seconds: Long = 1800): Credentials {
        val now = Instant.now().epochSecond
        fun rnd() = UUID.randomUUID().toString().replace("-", "")
        return Credentials("AKID" + rnd(), rnd(), rnd() + rnd(), now, now + seconds, allowPrefix, userId)
            .also { sessions[it.sessionToken] = it }
    }

    operator fun get(key: String): StoredObject? = objects[key]

    fun put(key: String, bytes: ByteArray, contentType: String, ownerId: Long) {
        objects[key] = StoredObject(bytes, contentType, ownerId, StubBackend.isoNow())
    }

    fun deleteOwnedBy(userId: Long) {
        objects.values.removeIf { it.ownerId == userId }
        sessions.values.removeIf { it.userId == userId }
    }

    fun start(): CosStandIn {
        val s = bindRetrying { HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0) }
        s.httpsConfigurator = HttpsConfigurator(sslContext())
        s.executor = Executors.newCachedThreadPool()
        s.createContext("/") { ex -> ex.use { handle(it) } }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Robolectric puts Conscrypt first, after which the JDK's TLS engine fails; build the context with it then. */
    private fun sslContext(): SSLContext {
        val ks = KeyStore.getInstance("PKCS12")
        File(keystore).inputStream().use { ks.load(it, PASSWORD) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, PASSWORD) }
        val ctx = if (Security.getProvider("Conscrypt") != null) SSLContext.getInstance("TLS", "Conscrypt")
        else SSLContext.getInstance("TLS")
        return ctx.apply { init(kmf.keyManagers, null, null) }
    }

    private fun handle(ex: HttpExchange) {
        val key = ex.requestURI.path.removePrefix("/")
        when (ex.requestMethod) {
            "PUT" -> {
                val bytes = ex.requestBody.readBytes()
                val denied = refusal(ex, key)
                if (denied != null) return error(ex, 403, denied)
                val creds = sessions.getValue(ex.requestHeaders.getFirst("x-cos-security-token"))
                put(key, bytes, ex.requestHeaders.getFirst("Content-Type") ?: "application/octet-stream", creds.userId)
                ex.sendResponseHeaders(200, -1)
            }
            "GET", "HEAD" -> {
                val obj = objects[key] ?: return error(ex, 404, "NoSuchKey")
                ex.responseHeaders.add("Content-Type", obj.contentType)
                if (ex.requestMethod == "HEAD") return ex.sendResponseHeaders(200, -1)
                ex.sendResponseHeaders(200, obj.bytes.size.toLong())
                ex.responseBody.use { it.write(obj.bytes) }
            }
            else -> error(ex, 405, "MethodNotAllowed")
        }
    }

    /** Why a PUT is refused, or null: the session token, the key's prefix and the COS v5 signature. */
    private fun refusal(ex: HttpExchange, key: String): String? {
        val creds = ex.requestHeaders.getFirst("x-cos-security-token")?.let { sessions[it] } ?: return "InvalidToken"
        val now = Instant.now().epochSecond
        if (now > creds.expiredTime) return "ExpiredToken"
        if (!key.startsWith(creds.allowPrefix) || key.length == creds.allowPrefix.length) return "AccessDenied"
        val auth = ex.requestHeaders.getFirst("Authorization")?.split('&')
            ?.associate { it.substringBefore('=') to it.substringAfter('=', "") } ?: return "AccessDenied"
        val signTime = auth["q-sign-time"].orEmpty().split(';').mapNotNull { it.toLongOrNull() }
        if (auth["q-sign-algorithm"] != "sha1" || auth["q-ak"] != creds.secretId) return "InvalidAccessKeyId"
        if (signTime.size != 2 || now < signTime[0] - 60 || now > signTime[1]) return "RequestTimeTooSkewed"
        fun list(names: String?, value: (String) -> String?) = names.orEmpty().split(';').filter { it.isNotEmpty() }
            .map { it.lowercase() }.sorted().joinToString("&") { "$it=${encode(value(it).orEmpty())}" }
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
            .associate { it.substringBefore('=').lowercase() to it.substringAfter('=', "") }
        val httpString = "put\n${ex.requestURI.path}\n" +
            "${list(auth["q-url-param-list"]) { query[it] }}\n${list(auth["q-header-list"]) { ex.requestHeaders.getFirst(it) }}\n"
        val stringToSign = "sha1\n${auth["q-sign-time"]}\n${hex(MessageDigest.getInstance("SHA-1").digest(httpString.toByteArray()))}\n"
        val signature = hmacHex(hmacHex(creds.secretKey, auth["q-key-time"].orEmpty()), stringToSign)
        return if (signature == auth["q-signature"]) null else "SignatureDoesNotMatch"
    }

    private fun error(ex: HttpExchange, status: Int, code: String) {
        val body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>$code</Code></Error>".toByteArray()
        ex.responseHeaders.add("Content-Type", "application/xml")
        ex.sendResponseHeaders(status, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun encode(s: String) = URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~")
    private fun hex(b: ByteArray) = b.joinToString("") { "%02x".format(it) }
    private fun hmacHex(key: String, data: String): String = Mac.getInstance("HmacSHA1").run {
        init(SecretKeySpec(key.toByteArray(), "HmacSHA1"))
        hex(doFinal(data.toByteArray()))
    }

    companion object {
        const val BUCKET = "assistant-1250000000"
        const val REGION = "ap-shanghai"
        private val PASSWORD = "changeit".toCharArray()

        /** One port per machine: another JVM's tests may hold it for a while, so wait for it (up to 2 minutes). */
        internal fun <T> bindRetrying(bind: () -> T): T {
            val until = System.currentTimeMillis() + 120_000
            while (true) {
                try {
                    return bind()
                } catch (e: BindException) {
                    if (e.message?.contains("in use") != true || System.currentTimeMillis() > until) throw e
                    Thread.sleep(200)
                }
            }
        }
    }
}
