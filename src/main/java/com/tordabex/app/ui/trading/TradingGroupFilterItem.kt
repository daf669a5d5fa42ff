/*
 * Builds the group filter row from selectedGroupId: each chip's selected flag compares that state
 * with a group id, and each chip's click handler writes both the state and TradingUiStore. A null
 * selection means all groups, and the settings chip only raises showGroupManage.
 */
package com.tordabex.app.ui.trading

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tordabex.app.data.TradingUiStore
import com.tordabex.app.data.model.TradingGroup
import com.tordabex.app.ui.components.HapticFilterChip

/**
 * Horizontally scrollable row of group filter chips: "all", one chip per group,
 * and a trailing chip that opens group management.
 */
@Composable
internal fun LazyItemScope.TradingGroupFilterItem(
    groups: List<TradingGroup>,
    selectedGroupId: MutableState<String?>,
    uiStore: TradingUiStore,
    showGroupManage: MutableState<Boolean>
) {
    // horizontalScroll lets a long chip list scroll sideways, and rememberScrollState keeps the
    // scroll offset across recompositions.
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The all chip is selected only when selectedGroupId is null, which
        // TradingGroupSelectAction sets on click.
        HapticFilterChip(
            selectedGroupId.value == null,
            TradingGroupSelectAction(uiStore, selectedGroupId),
            { Text(text = "全部") }
        )

        // A new TradingGroupChipAction is built for each group on every recomposition; if two
        // groups shared an id, both chips would show as selected.
        for (group in groups) {
            HapticFilterChip(
                selectedGroupId.value == group.id,
                TradingGroupChipAction(group, uiStore, selectedGroupId),
                { TradingGroupChipLabel(group) }
            )
        }

        // Remembered once, so it keeps the first showGroupManage passed in; this chip is never
        // marked selected.
        val openGroupManage = remember { OpenGroupManageAction(showGroupManage) }
        HapticFilterChip(
            false,
            openGroupManage,
            { Icon(imageVector = Icons.Default.Settings, contentDescription = "分组管理") }
        )
    }
}
