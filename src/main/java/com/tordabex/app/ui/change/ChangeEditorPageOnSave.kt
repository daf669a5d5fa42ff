/*
 * Builds the save request from the editable rows and passes the trimmed name, the existing track's
 * icon (null when there is no track) and the cleaned item definitions to onSave.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.tordabex.app.data.model.ChangeItemDefRequest
import com.tordabex.app.data.model.ChangeTrack
import com.tordabex.app.domain.ChangeFormatters

internal class ChangeEditorPageOnSave(
    private val itemRows: SnapshotStateList<EditableChangeItem>,
    private val onSave: (String, String?, List<ChangeItemDefRequest>) -> Unit,
    private val track: ChangeTrack?,
    private val nameState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Rows with blank names are dropped. Unit and normal range are kept only for number items,
        // and a default value for any type except image. Options go only to select types: trimmed,
        // empties removed and deduplicated, so [" a", "a ", ""] becomes ["a"].
        val items = itemRows.filter { it.name.isNotBlank() }.map { i ->
            val isNum = i.itemType == "number"
            ChangeItemDefRequest(i.id, i.name.trim(), i.itemType,
                unit = if (isNum) i.unit.trim().ifBlank { null } else null,
                normalMin = if (isNum) i.normalMin else null,
                normalMax = if (isNum) i.normalMax else null,
                showOnHome = i.showOnHome,
                defaultValue = if (i.itemType != "image") i.defaultValue?.trim()?.ifBlank { null } else null,
                options = if (ChangeFormatters.isSelectItemType(i.itemType))
                    i.options.map { it.trim() }.filter { it.isNotEmpty() }.distinct() else null)
        }
        onSave(nameState.value.trim(), track?.icon, items)
    }
}
