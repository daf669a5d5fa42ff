/*
 * Lays out one to-do row, with a status button on the left and a column on the right holding the
 * title, an optional meta line and an optional note. Tapping the button calls onToggle, but the
 * button is disabled while a toggle is running or the row is leaving. The overdue flag switches
 * the title to the danger colour and is also passed to the status icon.
 */
package com.tordabex.app.ui.todo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.tordabex.app.data.model.TodoItem
import com.tordabex.app.ui.components.HapticIconButton
import com.tordabex.app.ui.theme.AppColors

/**
 * The caller supplies the toggling, leaving and overdue flags and the preformatted meta text. From
 * item, the row reads only its title, completed flag and note.
 */
@Composable
internal fun TodoRowContent(
    item: TodoItem,
    toggling: Boolean,
    leaving: Boolean,
    overdue: Boolean,
    meta: String,
    onToggle: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Enabled only when both flags are false, so a second tap cannot start another toggle. For
        // example, toggling=false and leaving=true gives enabled=false.
        HapticIconButton(onClick = onToggle, enabled = !toggling && !leaving) {
            TodoRowStatusIcon(toggling, item, overdue)
        }
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Overdue takes priority over the normal text colour, and completed items are drawn
            // with a strike-through. Long titles stop at two lines with an ellipsis.
            Text(
                text = item.title,
                style = MaterialTheme.typography.titleSmall,
                color = if (overdue) AppColors.danger else AppColors.textPrimary,
                fontWeight = FontWeight.SemiBold,
                textDecoration = if (item.completed) TextDecoration.LineThrough else null,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // A blank or whitespace-only meta string leaves out the line entirely, so spacedBy
            // adds no gap for an empty slot.
            if (meta.isNotBlank()) {
                Text(
                    text = meta,
                    style = MaterialTheme.typography.bodySmall,
                    color = AppColors.muted,
                    maxLines = 1,
                )
            }
            // A null or blank note renders nothing; otherwise the note shows on a single line with
            // an ellipsis.
            item.note?.takeIf { it.isNotBlank() }?.let { note ->
                Text(
                    text = note,
                    style = MaterialTheme.typography.bodySmall,
                    color = AppColors.muted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
