/*
 * Invoking it calls openCreateTrack on the change view model it was given.
 */
package com.tordabex.app

import com.tordabex.app.ui.change.ChangeViewModel

internal class ChangeOpenCreateTrackAction(private val changeViewModel: ChangeViewModel) : () -> Unit {
    override fun invoke() = changeViewModel.openCreateTrack()
}
