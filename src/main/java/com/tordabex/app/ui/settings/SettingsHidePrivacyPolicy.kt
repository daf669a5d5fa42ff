/*
 * Callback that hides the privacy policy by clearing its shared visibility flag.
 */
package com.tordabex.app.ui.settings

import androidx.compose.runtime.MutableState

internal class SettingsHidePrivacyPolicy(
    private val showPrivacyPolicy: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showPrivacyPolicy.value = false
    }
}
