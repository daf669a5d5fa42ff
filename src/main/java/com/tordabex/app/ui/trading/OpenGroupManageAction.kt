/*
 * Click handler that only sets showGroupManage to true; nothing here sets it back to false.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

internal class OpenGroupManageAction(
    private val showGroupManage: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showGroupManage.value = true
    }
}
