/*
 * Fetches one market quote over HTTP and turns the JSON answer into a MarketQuote. fetch trims the
 * code and builds the URL from the volatile, reassignable baseUrl. It runs a blocking OkHttp call
 * on the IO dispatcher and parses the body as a JSON object. A failed status or unparsable body
 * throws IllegalStateException, carrying the server's message when it has one; an unusable price
 * throws too.
 */
package com.tordabex.app.data.quote

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.tordabex.app.data.model.MarketQuote
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Asks the market quote service for a code's latest price and name: GET {baseUrl}quote?code=...,
 * answered with {code, name, price, source} or an error {message}.
 */
object MarketQuoteFetcher {
    /** Where the quote service is reached; a host name, resolved like any other. */
    @Volatile
    var baseUrl: String = "http://quote.tordabex.test:18081/"

    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()
    private val gson = Gson()

    suspend fun fetch(code: String): MarketQuote = withContext(Dispatchers.IO) {
        val trimmed = code.trim()
        require(trimmed.isNotEmpty()) { "代码为空" }
        // Trimming then appending /quote gives exactly one slash whether or not baseUrl ends with
        // one. A malformed baseUrl makes toHttpUrl throw IllegalArgumentException.
        val url = "${baseUrl.trimEnd('/')}/quote".toHttpUrl().newBuilder()
            .addQueryParameter("code", trimmed)
            .build()
        client.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
            val body = response.body?.string().orEmpty()
            val json = runCatching { gson.fromJson(body, JsonObject::class.java) }.getOrNull()
            if (!response.isSuccessful || json == null) {
                throw IllegalStateException(
                    json?.get("message")?.takeIf { it.isJsonPrimitive }?.asString ?: "获取行情失败 (${response.code})",
                )
            }
            val price = json.get("price")?.takeIf { it.isJsonPrimitive }?.asDouble
            // Zero, negative, NaN and infinite prices are all rejected. A non-numeric string price
            // has already thrown NumberFormatException from asDouble.
            if (price == null || !price.isFinite() || price <= 0) throw IllegalStateException("行情无有效价格")
            // A missing code falls back to the trimmed input and a missing source to the request
            // host; name stays null when absent.
            MarketQuote(
                code = json.get("code")?.takeIf { it.isJsonPrimitive }?.asString ?: trimmed,
                name = json.get("name")?.takeIf { it.isJsonPrimitive }?.asString,
                price = price,
                source = json.get("source")?.takeIf { it.isJsonPrimitive }?.asString ?: url.host,
            )
        }
    }
}
