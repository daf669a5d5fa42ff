/*
 * Zero-argument callback that forwards each call to checkinViewModel.selectAllDetailItems;
 * DetailContent uses it as onSelectAllItems.
 */
package com.tordabex.app

import com.tordabex.app.ui.checkin.CheckinViewModel

internal class SelectAllDetailItems(
    private val checkinViewModel: CheckinViewModel,
) : () -> Unit {
    override fun invoke() {
        checkinViewModel.selectAllDetailItems()
    }
}
