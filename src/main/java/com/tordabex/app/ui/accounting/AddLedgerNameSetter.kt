/*
 * Copies each typed string unchanged into the held name state, with no trimming or blank check.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class AddLedgerNameSetter(private val nameState: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        nameState.value = it
    }
}
