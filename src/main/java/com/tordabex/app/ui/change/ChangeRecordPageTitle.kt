/*
 * Shows the page title in semibold, using the first string when editingRecord is null and the
 * second when a record is being edited.
 */
package com.tordabex.app.ui.change

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.tordabex.app.data.model.ChangeRecord

@Composable
internal fun ChangeRecordPageTitle(
    editingRecord: ChangeRecord?
) {
    Text(
        if (editingRecord == null) "添加记录" else "编辑记录",
        fontWeight = FontWeight.SemiBold
    )
}
