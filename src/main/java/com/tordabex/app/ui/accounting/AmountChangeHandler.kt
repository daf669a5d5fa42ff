/*
 * Stores every edit of the amount text field in the shared amount state, exactly as typed.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class AmountChangeHandler(
    private val amount: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        amount.value = value
    }
}
