/*
 * Shows a close icon button with haptic feedback that calls onDismiss when tapped, and the escaped
 * string is the icon's content description.
 */
package com.tordabex.app.ui.change

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.tordabex.app.ui.components.HapticIconButton

@Composable
internal fun ChangeRecordPageCloseButton(
    onDismiss: () -> Unit
) {
    HapticIconButton(onClick = onDismiss) {
        Icon(Icons.Default.Close, "\u5173\u95ed")
    }
}
