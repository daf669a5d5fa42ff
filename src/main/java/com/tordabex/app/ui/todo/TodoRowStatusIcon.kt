package com.tordabex.app.ui.todo

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.TodoItem
import com.tordabex.app.ui.theme.AppColors

@Composable
internal fun TodoRowStatusIcon(
    toggling: Boolean,
    item: TodoItem,
    overdue: Boolean,
) {
    // The spinner takes the colour of the current completed state, success when done and accent
    // otherwise.
    if (toggling) {
        CircularProgressIndicator(
            modifier = Modifier.size(22.dp),
            strokeWidth = 2.dp,
            color = if (item.completed) AppColors.success else AppColors.accent,
        )
    } else {
        Icon(
            if (item.completed) Icons.Default.CheckCircle else Icons.Default.RadioButtonUnchecked,
            contentDescription = if (item.completed) "标为未完成" else "标为完成",
            tint = when {
                item.completed -> AppColors.success
                overdue -> AppColors.danger
                else -> AppColors.muted
            },
        )
    }
}
