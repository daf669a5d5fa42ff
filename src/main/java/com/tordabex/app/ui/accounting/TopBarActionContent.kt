/*
 * Top-bar action content: a haptic text button that opens the record picker through
 * ShowRecordPickerAction.
 */
package com.tordabex.app.ui.accounting


import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.tordabex.app.ui.components.HapticTextButton

internal class TopBarActionContent(private val showRecordPicker: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        // Remembered with no keys, so the first action, tied to the first state object passed, is
        // reused on every recomposition.
        val showAction = remember { ShowRecordPickerAction(showRecordPicker) }
        HapticTextButton(onClick = showAction) { Text("记一笔") }
    }
}
