/*
 * Renders a save text button for a top bar's actions, calling onSave when tapped.
 */
package com.tordabex.app.ui.trading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.tordabex.app.ui.components.HapticTextButton

/** Save action rendered via [androidx.compose.material3.TopAppBar]'s actions slot. */
internal class SymbolEditSaveButton(
    private val onSave: () -> Unit,
    private val saving: Boolean,
) {
    /**
     * As a RowScope extension, it can only be invoked inside a row scope such as that slot.
     */
    @Composable
    operator fun RowScope.invoke() {
        HapticTextButton(onClick = onSave, enabled = !saving) {
            // The label shows the in-progress text whenever saving is true.
            Text(if (saving) "保存中…" else "保存")
        }
    }
}
