/*
 * Shows the chosen trade result as a read-only text field that opens a dropdown of key/label
 * options. The caller owns both states: result holds the selected key and resultExpanded holds
 * whether the menu is open. It must be invoked inside an ExposedDropdownMenuBox, whose scope is
 * passed in.
 */
package com.tordabex.app.ui.trading

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@OptIn(ExperimentalMaterial3Api::class)
internal class TradeRecordResultMenu(
    private val resultOptions: List<Pair<String, String>>,
    private val result: MutableState<String>,
    private val resultExpanded: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(expuseScope: ExposedDropdownMenuBoxScope) {
        // When no option key matches the stored key, for example an empty or unknown one, a fixed
        // fallback label is shown instead.
        val text = resultOptions.firstOrNull { it.first == result.value }?.second ?: "\u6682\u4e0d\u8bc4\u4ef7"
        OutlinedTextField(
            value = text,
            onValueChange = {},
            readOnly = true,
            label = { Text("\u5bf9\u5355\u8bc4\u4ef7") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = resultExpanded.value) },
            modifier = with(expuseScope) { Modifier.menuAnchor().fillMaxWidth() },
        )
        expuseScope.ExposedDropdownMenu(
            expanded = resultExpanded.value,
            onDismissRequest = remember { { resultExpanded.value = false } },
        ) {
            // Picking an item stores its key rather than its label, then closes the menu.
            resultOptions.forEach { (key, label) ->
                DropdownMenuItem(
                    text = { Text(label) },
                    onClick = {
                        result.value = key
                        resultExpanded.value = false
                    },
                )
            }
        }
    }
}
