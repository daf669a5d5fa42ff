/*
 * Sets the shared filter-open flag to true on click, so composables reading it recompose.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.runtime.MutableState

internal class OpenItemFilter(
    private val itemFilterOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        itemFilterOpen.value = true
    }
}
