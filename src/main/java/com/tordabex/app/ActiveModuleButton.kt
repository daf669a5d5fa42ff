/*
 * Draws a back arrow only while activeModuleState holds a module id, and emits nothing when it is
 * null. Each tap runs a FilesBackAction built from the same state and flags, so one arrow either
 * closes a file, climbs the directory tree or clears the active module.
 */
package com.tordabex.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.tordabex.app.ui.components.HapticIconButton
import com.tordabex.app.ui.filemanager.FilesViewModel

// Back button shown while a module is open.
internal class ActiveModuleButton(
    private val activeModuleState: MutableState<String?>,
    private val filesReading: Boolean,
    private val filesViewModel: FilesViewModel,
    private val filesBrowsing: Boolean,
) {
    @Composable
    operator fun invoke() {
        // Reading the state's value inside the composable makes Compose redraw this button
        // whenever the active module changes.
        if (activeModuleState.value != null) {
            HapticIconButton(
                FilesBackAction(
                    filesReading = filesReading,
                    filesViewModel = filesViewModel,
                    filesBrowsing = filesBrowsing,
                    activeModuleState = activeModuleState
                )
            ) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
            }
        }
    }
}
