/*
 * Draws one haptic filter chip per DetailRange entry and marks the one equal to selectedRange as
 * selected. RangeOptionClick and RangeOptionLabel supply each chip's click handler and text.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.tordabex.app.domain.CheckinStats
import com.tordabex.app.ui.components.HapticFilterChip

internal class RangeOptionChips(
    private val selectedRange: CheckinStats.DetailRange,
    private val onRangeChange: (CheckinStats.DetailRange) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        for (option in CheckinStats.DetailRange.entries) {
            val on = selectedRange == option
            HapticFilterChip(
                selected = on,
                onClick = remember(onRangeChange, option) {
                    RangeOptionClick(onRangeChange, option)
                },
                label = @Composable { RangeOptionLabel(option).invoke() },
            )
        }
    }
}
