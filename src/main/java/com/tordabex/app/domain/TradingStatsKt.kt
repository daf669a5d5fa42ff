/*
 * Parses optional numeric text into a Double, yielding null for blank or unparsable input.
 */
@file:JvmName("TradingStatsKt")

package com.tordabex.app.domain

/**
 * 去除首尾空白后解析为 Double；空串或无法解析时返回 null。
 */
fun parseOptionalDouble(text: String): Double? {
    val t = text.trim()
    if (t.isEmpty()) return null
    return t.toDoubleOrNull()
}
