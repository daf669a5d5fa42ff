/*
 * Supplies one top-bar text action that calls onEdit when tapped. It holds no state and passes no
 * enabled flag.
 */
package com.tordabex.app.ui.trading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.tordabex.app.ui.components.HapticTextButton

internal class OverallStrategyViewEditAction(
    private val onEdit: () -> Unit,
) {
    @Composable
    operator fun RowScope.invoke() {
        HapticTextButton(onClick = onEdit) { Text("编辑") }
    }
}
