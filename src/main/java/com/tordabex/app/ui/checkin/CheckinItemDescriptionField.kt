/*
 * Renders a full-width outlined text field bound two-way to a shared MutableState<String>. Each
 * composition shows the state's current text, and each keystroke writes the new text back, so
 * whoever owns the state sees edits at once.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.tordabex.app.ui.components.bringIntoViewOnFocus
import com.tordabex.app.ui.theme.appTextFieldColors

internal class CheckinItemDescriptionField(
    private val description: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Reading description.value during composition subscribes this field to the state, so a
        // write from onValueChange recomposes it with the new text.
        val text = description.value
        val colors = appTextFieldColors()
        val modifier = Modifier.fillMaxWidth().bringIntoViewOnFocus()
        // Reuse the change handler as long as the same state holder is passed in
        val onValueChange = remember(description) {
            object : Function1<String, Unit> {

                override fun invoke(it: String) {
                    description.value = it
                }

            }
        }
        OutlinedTextField(
            value = text,
            onValueChange = onValueChange,
            modifier = modifier,
            label = { Text("描述") },
            minLines = 2,
            colors = colors
        )
    }

}
