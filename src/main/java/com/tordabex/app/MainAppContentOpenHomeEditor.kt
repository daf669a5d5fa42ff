/*
 * Callback that sets the shared home module editor flag to true; repeated calls change nothing.
 */
package com.tordabex.app

import androidx.compose.runtime.MutableState

private class MainAppContentOpenHomeEditor(
    private val showHomeModuleEditor: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showHomeModuleEditor.value = true
    }
}
