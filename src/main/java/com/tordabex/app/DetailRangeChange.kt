package com.tordabex.app

import com.tordabex.app.domain.CheckinStats
import com.tordabex.app.ui.checkin.CheckinViewModel

/**
 * @File DetailRangeChange.kt
 * @Description onRangeChange callback for DetailContent's
 *              CheckinDetailScreen -- delegates to setDetailRange.
 */
internal class DetailRangeChange(
    private val checkinViewModel: CheckinViewModel,
) : (CheckinStats.DetailRange) -> Unit {
    /**
     * Forwards the chosen range unchanged, without checking whether it differs from the current
     * one.
     */
    override fun invoke(range: CheckinStats.DetailRange) {
        checkinViewModel.setDetailRange(range)
    }
}
