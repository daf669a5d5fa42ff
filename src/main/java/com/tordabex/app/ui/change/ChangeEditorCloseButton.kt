/*
 * Close-icon button for the change editor that calls onDismiss through HapticIconButton, with a
 * content description for screen readers.
 */
package com.tordabex.app.ui.change

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.tordabex.app.ui.components.HapticIconButton

@Composable
internal fun ChangeEditorCloseButton(onDismiss: () -> Unit) {
    HapticIconButton(onClick = onDismiss) { Icon(Icons.Default.Close, contentDescription = "关闭") }
}
