/*
 * Click callback that sets entryType to its fixed value; repeating the click writes the same value
 * again.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class SelectEntryTypeAction(
    private val value: String,
    private val entryType: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        entryType.value = value
    }
}
