/*
 * Renders one filter chip for each StatsRange entry, bound to the shared range state. Tapping a
 * chip writes its entry into range, and the chips recompose so that exactly that chip shows as
 * selected.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.tordabex.app.domain.AccountingStats
import com.tordabex.app.ui.components.HapticFilterChip

internal class StatsRangeChipsContent(
    private val range: MutableState<AccountingStats.StatsRange>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Chips appear in the enum's declaration order, and each one's text comes from its entry's
        // label.
        AccountingStats.StatsRange.entries.forEach { r ->
            HapticFilterChip(
                selected = range.value == r,
                onClick = { range.value = r },
                label = { Text(r.label) },
            )
        }
    }
}
