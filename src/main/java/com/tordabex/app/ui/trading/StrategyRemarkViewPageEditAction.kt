/*
 * Supplies a haptic text button for a row of actions that calls the given edit callback when
 * tapped.
 */
package com.tordabex.app.ui.trading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.tordabex.app.ui.components.HapticTextButton

@Composable
internal fun RowScope.StrategyRemarkViewPageEditAction(
    onEdit: () -> Unit
) {
    HapticTextButton(
        onClick = onEdit
    ) {
        Text("编辑")
    }
}
