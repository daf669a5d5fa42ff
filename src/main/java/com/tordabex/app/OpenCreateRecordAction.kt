/*
 * Adapts ChangeViewModel.openCreateRecord into a no-argument function object for use as a
 * callback.
 */
package com.tordabex.app

import com.tordabex.app.ui.change.ChangeViewModel

internal class OpenCreateRecordAction(
    private val changeViewModel: ChangeViewModel
) : Function0<Unit> {
    override fun invoke() {
        changeViewModel.openCreateRecord()
    }
}
