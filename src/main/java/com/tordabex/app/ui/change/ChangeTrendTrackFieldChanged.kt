package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.ChangeTrendPrefs
import com.tordabex.app.data.model.ChangeTrack

internal class ChangeTrendTrackFieldChanged(
    private val snapshotState: MutableState<ChangeTrendPrefs.Snapshot>,
    private val prefs: ChangeTrendPrefs,
    private val track: ChangeTrack,
) : (String) -> Unit {

    /**
     * Unlike ChangeTrendKeyChanged, the bucket key is set by name; the range and custom values come from the current
     * snapshot.
     */
    override fun invoke(key: String) {
        persist(prefs, track, snapshotState, snapshotState.value.copy(dimensionKey = key))
    }
}
