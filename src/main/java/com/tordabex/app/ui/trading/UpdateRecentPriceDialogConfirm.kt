/*
 * Parses the trimmed price text and calls onConfirm with the result unless parsing fails or the
 * value is zero or negative.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

import kotlin.text.toDoubleOrNull
import kotlin.text.trim

internal class UpdateRecentPriceDialogConfirm(
    private val onConfirm: (Double) -> Unit,
    private val priceText: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        val p = priceText.value.trim().toDoubleOrNull()
                    if (p != null) {
                        // For example, "0" or "-3" returns here without calling onConfirm, and "
                        // 12.5 " reaches onConfirm as 12.5.
                        if (p <= 0) {
                            return
                        }
                        onConfirm(p)
                    }
    }
}
