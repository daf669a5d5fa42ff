package com.tordabex.app

import androidx.compose.runtime.MutableState

import com.tordabex.app.ui.filemanager.FilesViewModel

// Back navigation: inside the file module it first closes an open file, then walks up
// the directory tree; otherwise it leaves the active module.
internal class FilesBackAction(
    private val filesReading: Boolean,
    private val filesViewModel: FilesViewModel,
    private val filesBrowsing: Boolean,
    private val activeModuleState: MutableState<String?>,
) : () -> Unit {
    /**
     * The two flags are captured when the action is built, not read when it runs.
     */
    override fun invoke() {
        // Branch order matters: if both flags are true, closing the file wins over navigating up.
        when {
            activeModuleState.value == "files" && filesReading -> filesViewModel.closeFile()
            activeModuleState.value == "files" && filesBrowsing -> {
                filesViewModel.navigateUp()
                // The exit flag is read right after navigateUp, so an exit request it raises takes
                // effect on this same press.
                if (filesViewModel.uiState.value.shouldExitModule) {
                    activeModuleState.value = null
                    // The request is consumed after the module is cleared, so it acts only once.
                    filesViewModel.consumeExitModuleRequest()
                }
            }
            else -> activeModuleState.value = null
        }
    }
}
