/*
 * Draws the single-line name input of the check-in item editor. The field reads name.value on
 * every composition and writes edits back through NameFieldChangeHandler. Because that handler
 * stores the text unchanged, whatever is typed, including spaces, reaches the save button's blank
 * check.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.material3.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.ui.Modifier
import com.tordabex.app.ui.components.bringIntoViewOnFocus
import com.tordabex.app.ui.theme.appTextFieldColors

internal class NameTextFieldContent(private val name: androidx.compose.runtime.MutableState<String>) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        OutlinedTextField(
            value = name.value,
            onValueChange = NameFieldChangeHandler(name),
            modifier = Modifier.fillMaxWidth().bringIntoViewOnFocus(),
            label = { Text("名称") },
            placeholder = { Text("例如：早起、阅读") },
            leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) },
            singleLine = true,
            colors = appTextFieldColors()
        )
    }
}
