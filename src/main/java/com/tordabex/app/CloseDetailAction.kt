/*
 * Adapts ChangeViewModel.closeDetail into a no-argument function object for use as a callback.
 */
package com.tordabex.app

import com.tordabex.app.ui.change.ChangeViewModel

internal class CloseDetailAction(
    private val changeViewModel: ChangeViewModel
) : Function0<Unit> {
    override fun invoke() {
        changeViewModel.closeDetail()
    }
}
