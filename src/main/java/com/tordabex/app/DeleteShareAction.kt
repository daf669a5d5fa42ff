/*
 * Forwards a track id, share id and completion callback unchanged to ChangeViewModel.deleteShare,
 * as a three-argument function object.
 */
package com.tordabex.app

import com.tordabex.app.ui.change.ChangeViewModel

internal class DeleteShareAction(
    private val changeViewModel: ChangeViewModel
) : Function3<String, String, (String?) -> Unit, Unit> {
    override fun invoke(trackId: String, shareId: String, onDone: (String?) -> Unit) {
        changeViewModel.deleteShare(trackId, shareId, onDone)
    }
}
