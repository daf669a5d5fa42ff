/*
 * A callback that copies each edited text, unfiltered, into the shared rename value.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class LedgerRenameValueChange(private val renameValue: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        renameValue.value = it
    }
}
