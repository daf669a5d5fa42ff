/*
 * Note input that switches between a one-line optional note and a five-line help-content field,
 * depending on isHelpMode. Every edit is written into the note state through
 * NoteTextChangeHandler. In help mode, the label from NoteLabelText and a placeholder based on
 * recordKind change as well.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.StickyNote2
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.tordabex.app.ui.components.bringIntoViewOnFocus
import com.tordabex.app.ui.theme.appTextFieldColors

@Composable
internal fun ColumnScope.NoteFieldSection(
    isHelpMode: Boolean,
    note: MutableState<String>,
    recordKind: MutableState<String>,
) {
    OutlinedTextField(
        value = note.value,
        onValueChange = remember(note) { NoteTextChangeHandler(note) },
        label = { NoteLabelText(isHelpMode) },
        placeholder = if (isHelpMode) {
            { HelpContentPlaceholderText(recordKind) }
        } else {
            null
        },
        leadingIcon = { Icon(Icons.Outlined.StickyNote2, contentDescription = null, tint = MaterialTheme.colorScheme.primary) },
        singleLine = !isHelpMode,
        maxLines = if (isHelpMode) 5 else 1,
        minLines = if (isHelpMode) 5 else 1,
        modifier = Modifier
            .fillMaxWidth()
            .bringIntoViewOnFocus(),
        colors = appTextFieldColors(),
    )
}
