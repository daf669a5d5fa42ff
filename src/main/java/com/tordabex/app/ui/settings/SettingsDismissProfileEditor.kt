/*
 * Callback that hides the profile editor by clearing its shared visibility state.
 */
package com.tordabex.app.ui.settings

import androidx.compose.runtime.MutableState

internal class SettingsDismissProfileEditor(
    private val showProfileEditor: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showProfileEditor.value = false
    }
}
