/*
 * Provides the trading symbol list's header row and the card for a single symbol. The header's two
 * chips show the current TradingListViewMode and report taps through onSetListViewMode; the caller
 * owns the mode and passes it back in. SymbolRow renders one TradingSymbol and takes the same
 * mode, where COMPACT drops the vertical padding and the price line. All actions go out through
 * callbacks, so the row holds no state of its own.
 */
package com.tordabex.app.ui.trading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.TradingListViewMode
import com.tordabex.app.data.model.TradingSymbol
import com.tordabex.app.domain.Formatters
import com.tordabex.app.ui.components.HapticFilterChip
import com.tordabex.app.ui.components.HapticIconButton
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.components.ModuleCard
import com.tordabex.app.ui.components.clickableWithHaptic
import com.tordabex.app.ui.theme.AppColors

/** List header: the normal / compact choice, and a reorder switch where the list offers one. */
@Composable
fun SymbolListHeaderRow(
    listViewMode: TradingListViewMode,
    onSetListViewMode: (TradingListViewMode) -> Unit,
    reorderEnabled: Boolean,
    onReorder: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both chips reflect the mode passed in; tapping one only reports the choice, and the
        // highlight moves once the caller passes the new mode back.
        HapticFilterChip(
            selected = listViewMode == TradingListViewMode.NORMAL,
            onClick = { onSetListViewMode(TradingListViewMode.NORMAL) },
            label = { Text("标准视图") },
        )
        HapticFilterChip(
            selected = listViewMode == TradingListViewMode.COMPACT,
            onClick = { onSetListViewMode(TradingListViewMode.COMPACT) },
            label = { Text("紧凑视图") },
        )
        // The reorder button appears only when the caller enables it; the ordering itself happens
        // in onReorder.
        if (reorderEnabled) {
            HapticTextButton(onClick = onReorder) { Text("排序") }
        }
    }
}

/** One symbol of the manage list: name and price, its auto-update switch and delete. */
@Composable
fun SymbolRow(
    symbol: TradingSymbol,
    isManageMode: Boolean,
    showReorderHandle: Boolean,
    showDeleteButton: Boolean,
    autoUpdateEnabled: Boolean,
    viewMode: TradingListViewMode,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    onToggleAutoUpdate: (Boolean) -> Unit,
    onDelete: () -> Unit,
) {
    // COMPACT removes the row's vertical padding and the second text line; any other mode keeps
    // both.
    val compact = viewMode == TradingListViewMode.COMPACT
    ModuleCard(modifier = modifier.fillMaxWidth()) {
        // clickableWithHaptic comes before padding in the chain, so the padded area responds to
        // taps too.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickableWithHaptic(onClick = onClick)
                .padding(horizontal = 4.dp, vertical = if (compact) 0.dp else 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (showReorderHandle) {
                // Only an icon; no drag gesture is attached in this row.
                Icon(Icons.Default.DragHandle, contentDescription = "拖动排序", tint = AppColors.muted)
            }
            // weight(1f) gives the text the leftover width, so long names ellipsize instead of
            // pushing the switch and delete button off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "${symbol.code} · ${symbol.name}",
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (!compact) {
                    // recentPrice goes through Formatters.price and quantity through
                    // Formatters.whole.
                    Text(
                        "最近价格 ${Formatters.price(symbol.recentPrice)}  持仓 ${Formatters.whole(symbol.quantity)}",
                        style = MaterialTheme.typography.bodySmall,
                        color = AppColors.textSecondary,
                    )
                }
            }
            Text("自动更新", style = MaterialTheme.typography.labelSmall, color = AppColors.muted)
            // Shown in every mode; the checked state comes from the caller and a toggle only
            // reports the new value through onToggleAutoUpdate.
            Switch(checked = autoUpdateEnabled, onCheckedChange = onToggleAutoUpdate)
            // Delete shows only when the caller asks; the removal itself happens in onDelete.
            if (showDeleteButton) {
                HapticIconButton(onClick = onDelete) {
                    Icon(Icons.Default.Delete, contentDescription = "删除", tint = MaterialTheme.colorScheme.error)
                }
            }
        }
    }
}
