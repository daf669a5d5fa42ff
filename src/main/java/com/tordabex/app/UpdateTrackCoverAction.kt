package com.tordabex.app

import com.tordabex.app.ui.change.ChangeViewModel

internal class UpdateTrackCoverAction(
    private val changeViewModel: ChangeViewModel
) : Function3<String?, String?, (String?) -> Unit, Unit> {
    /**
     * Forwards both nullable values and the callback unchanged to updateTrackCover.
     */
    override fun invoke(p1: String?, p2: String?, onDone: (String?) -> Unit) {
        changeViewModel.updateTrackCover(p1, p2, onDone)
    }
}
