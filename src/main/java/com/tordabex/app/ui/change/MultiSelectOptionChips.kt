/*
 * Draws one chip per option choice and keeps the selection in two places: the mutable set records
 * which chips are on, and sheetDefaultValue holds the encoded form of that set after each click.
 */
package com.tordabex.app.ui.change

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.tordabex.app.domain.ChangeFormatters
import com.tordabex.app.ui.components.HapticFilterChip

internal class MultiSelectOptionChips(
    private val optionChoices: List<String>,
    private val selected: MutableSet<String>,
    private val sheetDefaultValue: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // When the encoder returns null, the default value is stored as an empty string.
        optionChoices.forEach { opt ->
            HapticFilterChip(
                selected = selected.contains(opt),
                onClick = {
        // Toggle the option and store the encoded selection as the default value
        if (selected.contains(opt)) selected.remove(opt) else selected.add(opt)
        sheetDefaultValue.value = ChangeFormatters.encodeMultiSelectValues(selected.toList()) ?: ""
    },
                label = { Text(opt) },
            )
        }
    }
}
