/*
 * Renders the top bar's close icon inside a HapticIconButton and passes each click straight to
 * onDismiss.
 */
package com.tordabex.app.ui.change

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.tordabex.app.ui.components.HapticIconButton

/** 顶部栏关闭按钮：点击调用 [onDismiss]。 */
@Composable
fun ChangeItemDefCloseButton(onDismiss: () -> Unit) {
    HapticIconButton(
        onClick = onDismiss,
    ) {
        // With a null contentDescription, accessibility services get no label for this icon.
        Icon(Icons.Filled.Close, contentDescription = null)
    }
}
