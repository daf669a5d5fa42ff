/*
 * Supplies the save action for the remark top bar. A tap passes the trimmed current remark to
 * onSave. While saving is true, the button is disabled and shows its in-progress label.
 */
package com.tordabex.app.ui.trading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.tordabex.app.ui.components.HapticTextButton

internal class StrategyRemarkEditTopBarActions(
    private val onSave: (String) -> Unit,
    private val remark: MutableState<String>,
    private val saving: Boolean,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Trimming happens only at save time, so a remark of "  note " is saved as "note", and
        // all-whitespace input is saved as an empty string.
        HapticTextButton(onClick = { onSave(remark.value.trim()) }, enabled = !saving) {
            Text(if (saving) "保存中…" else "保存")
        }
    }
}
