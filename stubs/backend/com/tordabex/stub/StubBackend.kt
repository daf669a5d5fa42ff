// Stand-in for the app's REST backend (data/api/AssistantApi.kt), which can't be had here.
// JDK com.sun.net.httpserver + Gson, reusing the app's data/model classes for the JSON shapes. Data lives in
// memory per user (the bearer token names the user); every answer is computed from what was stored.
// Start on its own: see README.md ("The stand-ins"). Each module adds its calls as a Routes.xxxRoutes() extension
// in its own file of this folder and lists it in MODULES below.
package com.tordabex.stub

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/** A 4xx (or other) answer with the body {"message": ...}. */
class ApiError(val status: Int, message: String) : RuntimeException(message)

/** What a module keeps for one user: one object per module, made on first use. */
class UserData(val id: Long, var username: String) {
    private val stores = ConcurrentHashMap<String, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> store(name: String, create: () -> T): T = stores.getOrPut(name, create) as T
}

class Call(
    val method: String,
    val params: Map<String, String>,
    val query: Map<String, String>,
    val rawBody: String,
    val token: String?,
    private val backend: StubBackend,
) {
    /** The signed-in user; 401 without a valid token. */
    val user: UserData get() = backend.userFor(token) ?: throw ApiError(401, "未登录或登录已过期")

    fun <T> body(type: Class<T>): T =
        backend.gson.fromJson(rawBody.ifBlank { "{}" }, type) ?: throw ApiError(400, "请求体无效")

    /** Field names present in the JSON body: in a PUT an absent field means "unchanged". */
    fun has(field: String): Boolean = runCatching { JsonParser.parseString(rawBody).asJsonObject.has(field) }.getOrDefault(false)

    fun param(name: String): String = params[name] ?: throw ApiError(404, "未找到")
    fun longParam(name: String): Long = param(name).toLongOrNull() ?: throw ApiError(404, "未找到")
}

class Routes {
    internal class Route(val method: String, val parts: List<String>, val handler: (Call) -> Any?)
    internal val list = mutableListOf<Route>()

    private fun add(method: String, pattern: String, handler: (Call) -> Any?) {
        list += Route(method, pattern.trim('/').split('/'), handler)
    }

    fun get(pattern: String, handler: (Call) -> Any?) = add("GET", pattern, handler)
    fun post(pattern: String, handler: (Call) -> Any?) = add("POST", pattern, handler)
    fun put(pattern: String, handler: (Call) -> Any?) = add("PUT", pattern, handler)
    fun patch(pattern: String, handler: (Call) -> Any?) = add("PATCH", pattern, handler)
    fun delete(pattern: String, handler: (Call) -> Any?) = add("DELETE", pattern, handler)

    /** Literal segments win over {vars}, so ".../reorder" is matched before ".../{id}". */
    internal fun match(method: String, segments: List<String>): Pair<Route, Map<String, String>>? =
        list.filter { it.method == method && it.parts.size == segments.size }
            .mapNotNull { r ->
                val vars = mutableMapOf<String, String>()
                val ok = r.parts.zip(segments).all { (p, s) ->
                    if (p.startsWith("{") && p.endsWith("}")) { vars[p.trim('{', '}')] = s; true } else p == s
                }
                if (ok) r to vars else null
            }
            .maxByOrNull { (r, _) -> r.parts.count { !it.startsWith("{") } }
}

class StubBackend(private val port: Int = DEFAULT_PORT, private val basePath: String = DEFAULT_BASE_PATH) {
    val gson = Gson()
    private val users = ConcurrentHashMap<Long, UserData>()
    private val tokens = ConcurrentHashMap<String, Long>()
    private val routes = Routes()
    private var server: HttpServer? = null
    private var nextUserId = 1L

    /** The object store (COS stand-in) that media/cos-sts hands out credentials for. */
    val cos = CosStandIn()

    /** What the shell's calls hold beside the users: releases, contact card, modules switched off. */
    val shell = ShellState()

    init {
        MODULES.forEach { it(routes, this) }
    }

    val baseUrl: String get() = "http://127.0.0.1:$port$basePath"

    fun userFor(token: String?): UserData? = token?.let { tokens[it] }?.let { users[it] }

    @Synchronized
    fun createUser(username: String): UserData = UserData(nextUserId++, username).also { users[it.id] = it }

    fun findUser(predicate: (UserData) -> Boolean): UserData? = users.values.firstOrNull(predicate)

    fun issueToken(user: UserData): String =
        java.util.UUID.randomUUID().toString().replace("-", "").also { tokens[it] = user.id }

    fun revokeToken(token: String?) {
        tokens.remove(token ?: return)
    }

    fun revokeTokens(user: UserData) {
        tokens.entries.removeIf { it.value == user.id }
    }

    fun deleteUser(user: UserData) {
        revokeTokens(user)
        cos.deleteOwnedBy(user.id)
        users.remove(user.id)
    }

    /** Starts this server and the object store (port 443, which needs the build's target/tls). */
    fun start(): StubBackend {
        val s = CosStandIn.bindRetrying { HttpServer.create(InetSocketAddress("127.0.0.1", port), 0) }
        s.executor = Executors.newCachedThreadPool()
        s.createContext("/") { ex -> ex.use { handle(it) } }
        s.start()
        server = s
        cos.start()
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
        cos.stop()
    }

    private fun handle(ex: HttpExchange) {
        val (status, payload) = try {
            val path = ex.requestURI.rawPath
            if (!path.startsWith(basePath)) throw ApiError(404, "未找到")
            val segments = path.removePrefix(basePath).trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
            val (route, vars) = routes.match(ex.requestMethod, segments) ?: throw ApiError(404, "未找到: $path")
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val result = route.handler(Call(ex.requestMethod, vars, query(ex.requestURI), body, token, this))
            200 to result
        } catch (e: ApiError) {
            e.status to mapOf("message" to e.message)
        } catch (e: Exception) {
            e.printStackTrace()
            500 to mapOf("message" to (e.message ?: e.toString()))
        }
        val bytes = if (payload == null || payload == Unit) ByteArray(0) else gson.toJson(payload).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }

    private fun query(uri: URI): Map<String, String> =
        uri.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    companion object {
        const val DEFAULT_PORT = 18080
        const val DEFAULT_BASE_PATH = "/assistant/api/"

        /** ISO-8601 UTC ending in Z, whole seconds, so that timestamps also compare as text. */
        fun isoNow(): String = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()

        /** Every module's calls; each entry adds its routes. */
        val MODULES: List<Routes.(StubBackend) -> Unit> = listOf(
            { shellRoutes(it) },
            { todoRoutes(it) },
            { checkinRoutes(it) },
            { accountingRoutes(it) },
            { tradingRoutes(it) },
            { changeRoutes(it) },
            { filesRoutes(it) },
        )

        /**
         * Starts the backend and the object store on their own. Optional system properties: stub.release=<versionName>
         * with stub.release.apk=<file> (and stub.release.force=true) publish a release; stub.contact.name and
         * stub.contact.qr=<image file> set the contact card; stub.modules.off=<id,id> switches modules off.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val backend = StubBackend(args.firstOrNull()?.toInt() ?: DEFAULT_PORT)
            System.getProperty("stub.release")?.let { version ->
                val apk = java.io.File(System.getProperty("stub.release.apk") ?: error("stub.release.apk is needed")).readBytes()
                backend.publishRelease(version, apk, System.getProperty("stub.release.force").toBoolean())
            }
            System.getProperty("stub.contact.name")?.let { name ->
                backend.setContact(name, System.getProperty("stub.contact.qr")?.let { java.io.File(it).readBytes() })
            }
            System.getProperty("stub.modules.off")?.split(',')?.forEach { backend.shell.unavailableModules += it.trim() }
            backend.start()
            val quotes = QuoteStandIn().start()
            println("stand-in backend on ${backend.baseUrl}; object store on https://${backend.cos.host}:443; quotes on ${quotes.baseUrl}")
        }
    }
}
