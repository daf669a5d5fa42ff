/*
 * Callback that stores the received Boolean in sheetShowOnHome as given, rather than flipping the
 * current value.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState

private class ShowOnHomeChangeListener(
    private val sheetShowOnHome: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        sheetShowOnHome.value = it
    }
}
