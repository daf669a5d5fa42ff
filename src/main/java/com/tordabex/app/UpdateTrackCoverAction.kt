/*
 * Passes an optional cover media id, an optional optimistic cover URL and a completion callback
 * straight to ChangeViewModel.updateTrackCover.
 */
package com.tordabex.app

import com.tordabex.app.ui.change.ChangeViewModel

internal class UpdateTrackCoverAction(
    private val changeViewModel: ChangeViewModel
) : Function3<String?, String?, (String?) -> Unit, Unit> {
    override fun invoke(coverMediaId: String?, optimisticCoverUrl: String?, onDone: (String?) -> Unit) {
        changeViewModel.updateTrackCover(coverMediaId, optimisticCoverUrl, onDone)
    }
}
