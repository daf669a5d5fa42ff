/*
 * Draws the back navigation button for the share page top bar; a tap runs the supplied dismiss
 * callback through the haptic button wrapper.
 */
package com.tordabex.app.ui.change

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.tordabex.app.ui.components.HapticIconButton

internal class ChangeTrackSharePageNavIcon(
    private val onDismiss: () -> Unit
) {
    @Composable
    fun Content() {
        HapticIconButton(onClick = onDismiss) {
            // The auto-mirrored arrow flips direction in right-to-left layouts.
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "в╖╗тЏъ")
        }
    }
}
