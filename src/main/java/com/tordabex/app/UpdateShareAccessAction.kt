/*
 * Forwards track id, share id, the closed flag and a completion callback to
 * ChangeViewModel.updateShareAccess. The callback's two arguments are both nullable.
 */
package com.tordabex.app

import com.tordabex.app.data.model.ChangeTrackShareItem
import com.tordabex.app.ui.change.ChangeViewModel

internal class UpdateShareAccessAction(
    private val changeViewModel: ChangeViewModel
) : Function4<String, String, Boolean, (ChangeTrackShareItem?, String?) -> Unit, Unit> {
    override fun invoke(
        trackId: String,
        shareId: String,
        closed: Boolean,
        onDone: (ChangeTrackShareItem?, String?) -> Unit
    ) {
        changeViewModel.updateShareAccess(trackId, shareId, closed, onDone)
    }
}
