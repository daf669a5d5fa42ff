// Stand-in for the market quote service that data/quote/MarketQuoteFetcher asks (an outside service that can't
// be had here). It answers GET /quote?code=... from its own price table, a small text file read on every request
// (one "code price name" line per symbol, '#' starts a comment), and refuses a code the table doesn't hold.
// Point the fetcher at it with MarketQuoteFetcher.baseUrl, or map the fetcher's host name to 127.0.0.1.
package com.tordabex.stub

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class QuoteStandIn(private val table: File = File("stubs/quotes.txt"), private val port: Int = DEFAULT_PORT) {
    private val gson = Gson()
    private var server: HttpServer? = null

    val baseUrl: String get() = "http://127.0.0.1:${server?.address?.port ?: port}/"

    /** code -> (price, name) as the table file holds them now. */
    fun prices(): Map<String, Pair<Double, String?>> =
        if (!table.exists()) emptyMap() else table.readLines(Charsets.UTF_8)
            .map { it.substringBefore('#').trim() }
            .filter { it.isNotEmpty() }
            .mapNotNull { line ->
                val parts = line.split(Regex("\\s+"), limit = 3)
                val price = parts.getOrNull(1)?.toDoubleOrNull() ?: return@mapNotNull null
                parts[0] to (price to parts.getOrNull(2))
            }
            .toMap()

    fun start(): QuoteStandIn {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/quote") { ex ->
            ex.use {
                val code = it.requestURI.rawQuery.orEmpty().split('&')
                    .firstOrNull { p -> p.startsWith("code=") }
                    ?.let { p -> URLDecoder.decode(p.removePrefix("code="), "UTF-8").trim() }
                    .orEmpty()
                val entry = prices()[code]
                val (status, body) = when {
                    code.isEmpty() -> 400 to mapOf("message" to "缺少代码")
                    entry == null -> 404 to mapOf("message" to "未找到代码 $code 的行情")
                    else -> 200 to mapOf("code" to code, "name" to entry.second, "price" to entry.first)
                }
                val bytes = gson.toJson(body).toByteArray()
                it.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
                it.sendResponseHeaders(status, bytes.size.toLong())
                it.responseBody.use { out -> out.write(bytes) }
            }
        }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    companion object {
        const val DEFAULT_PORT = 18081

        @JvmStatic
        fun main(args: Array<String>) {
            val q = QuoteStandIn(File(args.firstOrNull() ?: "stubs/quotes.txt")).start()
            println("quote stand-in on ${q.baseUrl}")
        }
    }
}
