package com.tordabex.app

import com.tordabex.app.ui.checkin.CheckinViewModel

/**
 * @File DetailItemToggle.kt
 * @Description onItemToggle callback for DetailContent's
 *              CheckinDetailScreen -- delegates to toggleDetailItem.
 */
internal class DetailItemToggle(
    private val checkinViewModel: CheckinViewModel,
) : (String) -> Unit {
    /**
     * Passes the id as given, without checking that it is among detailItems.
     */
    override fun invoke(itemId: String) {
        checkinViewModel.toggleDetailItem(itemId)
    }
}
