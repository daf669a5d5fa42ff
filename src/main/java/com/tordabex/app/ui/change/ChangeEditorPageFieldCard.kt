/*
 * Provides the name input at the top of the change editor's column. It is a single-line outlined
 * text field that reads and writes the shared name state through a callback. It shows a localized
 * placeholder and uses slightly translucent surface-variant container colours for the focused and
 * unfocused states.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.tordabex.app.R
import com.tordabex.app.ui.theme.appTextFieldColors

/**
 * remember keyed on nameState keeps one callback instance across recompositions, and replaces it
 * only when a different state object is passed.
 */
@Composable
internal fun ColumnScope.ChangeEditorPageFieldCard(
    nameState: MutableState<String>
    ) {
    // 名称输入栏
    OutlinedTextField(
        value = nameState.value,
        onValueChange = remember(nameState) { ChangeEditorPageNameChanged(nameState) },
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text(stringResource(R.string.ce_add_item)) },
        singleLine = true,
        colors = appTextFieldColors().copy(
            focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
            unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f)
        )
    )
}
