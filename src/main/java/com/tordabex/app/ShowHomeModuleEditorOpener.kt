/*
 * Zero-argument callback that passes true and the held editor flag to setShowHomeModuleEditor.
 */
package com.tordabex.app

import androidx.compose.runtime.MutableState

internal class ShowHomeModuleEditorOpener(
    private val showHomeModuleEditor: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() = setShowHomeModuleEditor(showHomeModuleEditor, true)
}
