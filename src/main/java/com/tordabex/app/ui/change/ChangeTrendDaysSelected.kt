/*
 * Click handler that copies the current snapshot with customDimensionDays set to its days, keeping
 * every other field, and hands the copy to persist with prefs and track.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.ChangeTrendPrefs
import com.tordabex.app.data.model.ChangeTrack

internal class ChangeTrendDaysSelected(
    private val days: Int,
    private val snapshotState: MutableState<ChangeTrendPrefs.Snapshot>,
    private val prefs: ChangeTrendPrefs,
    private val track: ChangeTrack,
) : () -> Unit {

    override fun invoke() {
        persist(prefs, track, snapshotState, snapshotState.value.copy(customDimensionDays = days))
    }
}
