/*
 * Shows one filter chip per (id, label) pair and selects the chip whose id equals sheetType.
 * Picking a chip sets the type and clears the range error. For "image" it also blanks the default
 * value.
 */
package com.tordabex.app.ui.change

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.tordabex.app.domain.ChangeFormatters
import com.tordabex.app.ui.components.HapticFilterChip

private class TypeChipsContent(
    private val typeOptions: List<Pair<String, String>>,
    private val sheetType: MutableState<String>,
    private val sheetDefaultValue: MutableState<String>,
    private val sheetOptions: SnapshotStateList<String>,
    private val rangeError: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        typeOptions.forEach { (id, label) ->
                        HapticFilterChip(
                            selected = sheetType.value == id,
                            onClick = {
            sheetType.value = id
            rangeError.value = null
            if (id == "image") sheetDefaultValue.value = ""
            // 切到单选/多选时，若选项为空，预填两个留白项
            if (ChangeFormatters.isSelectItemType(id) && sheetOptions.isEmpty()) {
                // Entries are added only when the list is empty, so options entered earlier
                // survive switching between types.
                sheetOptions.add("")
                sheetOptions.add("")
            }
        },
                            label = { Text(label) },
                        )
                    }
    }
}
