/*
 * Row-scoped content that shows a single haptic icon button with an add icon. It passes onAdd
 * straight through as the click handler, and the content description labels the icon for screen
 * readers.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.tordabex.app.ui.components.HapticIconButton

internal class AutoRuleManageAddButton(
    private val onAdd: () -> Unit
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        HapticIconButton(onClick = onAdd) { Icon(Icons.Default.Add, contentDescription = "新增规则") }
        return
    }
}
