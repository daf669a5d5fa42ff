/*
 * Builds one Retrofit AssistantApi and caches it. Its base URL comes from a string resource,
 * trimmed and given a trailing slash. getApi rebuilds the client only when none exists or the
 * resolved URL has changed, while reset always rebuilds it. Each request passes through an
 * interceptor that reads the token from AuthStore at send time.
 */
package com.tordabex.app.data

import android.content.Context
import com.tordabex.app.R
import com.tordabex.app.data.api.AssistantApi
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    private var api: AssistantApi? = null
    private var baseUrl: String? = null

    fun apiBaseUrl(context: Context): String {
        return normalizeBaseUrl(context.getString(R.string.api_base_url))
    }

    fun getApi(context: Context): AssistantApi {
        val desired = apiBaseUrl(context)
        // For example, a resource ending in "/api" resolves to ".../api/". If a later call
        // resolves to the same string, the cached instance is reused.
        if (api == null || desired != baseUrl) {
            baseUrl = desired
            api = buildApi(desired, context)
        }
        return api!!
    }

    fun reset(context: Context) {
        baseUrl = apiBaseUrl(context)
        // Unlike getApi, this rebuilds even when the URL has not changed, so a new OkHttp client
        // replaces the old one.
        api = buildApi(baseUrl!!, context)
    }

    private fun normalizeBaseUrl(raw: String): String {
        // A blank or whitespace-only resource falls back to the built-in default. The trailing
        // slash is added because Retrofit rejects base URLs whose path does not end in "/".
        val value = raw.trim().ifBlank { "https://assistant-api.example/assistant/api/" }
        return if (value.endsWith("/")) value else "$value/"
    }

    private fun buildApi(baseUrl: String, context: Context? = null): AssistantApi {
        val logging = HttpLoggingInterceptor().apply {
            // BASIC logs only request and response lines, not headers, so the Authorization value
            // does not appear in the log.
            level = HttpLoggingInterceptor.Level.BASIC
        }
        // Without a context there is no AuthStore, and requests go out with no Authorization
        // header.
        val authStore = context?.let { AuthStore(it) }
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(
                Interceptor { chain ->
                    val token = authStore?.getToken()
                    // The token is read on every request, so a sign-in after the client is built
                    // still takes effect. A blank or null token adds no header.
                    val request = chain.request().newBuilder().apply {
                        if (!token.isNullOrBlank()) {
                            addHeader("Authorization", "Bearer $token")
                        }
                    }.build()
                    chain.proceed(request)
                }
            )
            .addInterceptor(logging)
            .build()

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AssistantApi::class.java)
    }
}
