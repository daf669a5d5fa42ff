/*
 * Holds the dismiss callback and, when invoked in a composition, draws a haptic icon button
 * showing the standard close icon.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.tordabex.app.ui.components.HapticIconButton

// Navigation button that dismisses the entry form.
internal class EntryFormPageCloseButton(
    private val onDismiss: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Each tap calls onDismiss directly, because the callback is passed through unchanged.
        HapticIconButton(onClick = onDismiss) {
            Icon(Icons.Default.Close, contentDescription = null)
        }
    }
}
