/*
 * Logout callback that hides settings before running the supplied onLogout action.
 */
package com.tordabex.app

import androidx.compose.runtime.MutableState

private class MainAppContentLogoutClick(
    private val onLogout: () -> Unit,
    private val showSettings: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSettings.value = false
        onLogout()
    }
}
