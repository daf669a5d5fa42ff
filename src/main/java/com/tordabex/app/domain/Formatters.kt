/*
 * Formats nullable numbers for display, showing "-" for null. Decimals use US symbols, HALF_UP
 * rounding and no grouping, and trailing zeros are dropped; for example, 1.50 with two digits
 * gives "1.5". The signed formats add "+" only above zero, while negatives keep their own minus
 * sign.
 */
package com.tordabex.app.domain

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object Formatters {
    private fun compactDecimal(value: Double, maxFractionDigits: Int): String {
        val formatter = DecimalFormat("0", DecimalFormatSymbols(Locale.US)).apply {
            this.maximumFractionDigits = maxFractionDigits
            minimumFractionDigits = 0
            isGroupingUsed = false
            roundingMode = RoundingMode.HALF_UP
        }
        return formatter.format(value)
    }

    fun amount(value: Double?): String {
        return value?.let { compactDecimal(it, 8) } ?: "-"
    }

    fun whole(value: Double?): String {
        return value?.let { String.format(Locale.US, "%.0f", it) } ?: "-"
    }

    fun price(value: Double?): String {
        return value?.let { compactDecimal(it, 8) } ?: "-"
    }

    fun money(value: Double?): String {
        return value?.let { "${if (it > 0.0) "+" else ""}${compactDecimal(it, 8)}" } ?: "-"
    }

    fun percent(value: Double?): String {
        return value?.let { "${if (it > 0.0) "+" else ""}${compactDecimal(it, 2)}%" } ?: "-"
    }

    /**
     * Returns null for null or zero, one constant for positive values and another for negative
     * ones.
     */
    fun valueColor(value: Double?): Long? {
        return when {
            value == null || value == 0.0 -> null
            value > 0.0 -> 0xFFDC2626
            else -> 0xFF16A34A
        }
    }
}
