/*
 * Binds one range option to the change callback, giving each chip a no-argument click handler.
 */
package com.tordabex.app.ui.checkin

import com.tordabex.app.domain.CheckinStats

internal class RangeOptionClick(
    private val onRangeChange: (CheckinStats.DetailRange) -> Unit,
    private val option: CheckinStats.DetailRange,
) : () -> Unit {
    override fun invoke() {
        onRangeChange(option)
    }
}
