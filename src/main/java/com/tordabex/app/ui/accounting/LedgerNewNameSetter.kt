/*
 * Writes each edited string unchanged into newNameState, with no trimming or blank check.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class LedgerNewNameSetter(private val newNameState: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        newNameState.value = it
    }
}
