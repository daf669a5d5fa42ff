/*
 * Fills a lazy list with one header row followed by one surface-wrapped row per check-in item,
 * each keyed through checkinItemKey. The single pendingDelete state and onEdit callback are shared
 * unchanged with every row's content.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.tordabex.app.data.model.CheckinItem

internal class CheckinManageListContent(
    private val items: List<CheckinItem>,
    private val onEdit: (CheckinItem) -> Unit,
    private val pendingDelete: MutableState<CheckinItem?>
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // The header row is given no key and is always the first slot, ahead of all item rows.
        scope.item() {
        checkinManageHeader()
        }
        // Items use the default content type (null).
        scope.items(items.size, key = { index -> checkinItemKey(items[index]) }, contentType = { _ -> null }) { index ->
        val item: CheckinItem = items[index]
        // The surfaceVariant color at 35% alpha gives each row a translucent card background.
        Surface(modifier = Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.medium, color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f)) {
        // Every row receives the same pendingDelete state instance.
        checkinItemContent(item, onEdit, pendingDelete)
        }
        }
    }
}
