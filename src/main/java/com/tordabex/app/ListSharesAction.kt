/*
 * Passes a completion callback, taking a nullable share list and a nullable message, straight to
 * ChangeViewModel.listShares.
 */
package com.tordabex.app

import com.tordabex.app.data.model.ChangeTrackShareItem
import com.tordabex.app.ui.change.ChangeViewModel

internal class ListSharesAction(
    private val changeViewModel: ChangeViewModel
) : Function1<(List<ChangeTrackShareItem>?, String?) -> Unit, Unit> {
    override fun invoke(onDone: (List<ChangeTrackShareItem>?, String?) -> Unit) {
        changeViewModel.listShares(onDone)
    }
}
