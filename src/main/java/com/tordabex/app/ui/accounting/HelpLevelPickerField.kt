/*
 * Read-only form field that shows the chosen help level and opens the help-level picker when
 * tapped. A tap anywhere on the surrounding Box sets showHelpLevelPicker to true. That flag and
 * helpLevelDisplay both come from the caller, so the field holds no state of its own.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Help
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.tordabex.app.ui.components.clickableWithHaptic

@Composable
internal fun ColumnScope.HelpLevelPickerField(
    showHelpLevelPicker: MutableState<Boolean>,
    helpLevelDisplay: String,
    readOnlyFieldColors: TextFieldColors,
) {
    // Remembered so the click modifier gets the same lambda instance on every recomposition; it
    // writes to the MutableState object the caller passed in.
    val openHelpLevelPicker: () -> Unit = remember { { showHelpLevelPicker.value = true } }
    // The Box takes the clicks because the text field inside is disabled and does not react to
    // taps itself.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickableWithHaptic(onClick = openHelpLevelPicker),
        contentAlignment = Alignment.TopStart,
    ) {
        OutlinedTextField(
            value = helpLevelDisplay.ifBlank { "请选择" },
            onValueChange = {},
            enabled = false,
            readOnly = true,
            label = { Text("帮助级别 *") },
            trailingIcon = { Icon(Icons.Outlined.Help, contentDescription = null, tint = MaterialTheme.colorScheme.primary) },
            modifier = Modifier.fillMaxWidth(),
            colors = readOnlyFieldColors,
        )
    }
}
