/*
 * Wraps suspend API calls so HTTP and I/O failures surface as ApiException with a readable
 * message.
 */
package com.tordabex.app.data

import java.io.IOException

import retrofit2.HttpException

suspend fun <T> apiCall(block: suspend () -> T): T {
    return try {
        block()
    } catch (error: HttpException) {
        val body = error.response()?.errorBody()?.string()
        val parsed = parseErrorMessage(body)
        throw ApiException(parsed ?: "请求失败 (${error.code()})")
    } catch (error: IOException) {
        throw ApiException("网络连接失败，请检查服务器地址")
    }
}

private fun parseErrorMessage(body: String?): String? {
    if (body.isNullOrBlank()) {
        return null
    }
    // Takes the first "message" string value from the error body; the match stops at the first
    // quote.
    return Regex("\"message\"\\s*:\\s*\"([^\"]+)\"")
        .find(body)
        ?.groupValues
        ?.getOrNull(1)
}
