/*
 * Adapts ChangeViewModel.loadMoreDetailRecords into a no-argument function object for use as a
 * callback.
 */
package com.tordabex.app

import com.tordabex.app.ui.change.ChangeViewModel

internal class LoadMoreDetailRecordsAction(
    private val changeViewModel: ChangeViewModel
) : Function0<Unit> {
    override fun invoke() {
        changeViewModel.loadMoreDetailRecords()
    }
}
