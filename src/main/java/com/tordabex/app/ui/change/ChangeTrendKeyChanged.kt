package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.ChangeTrendPrefs
import com.tordabex.app.data.model.ChangeTrack

internal class ChangeTrendKeyChanged(
    private val snapshotState: MutableState<ChangeTrendPrefs.Snapshot>,
    private val prefs: ChangeTrendPrefs,
    private val track: ChangeTrack,
) : (String) -> Unit {

    // The key replaces the snapshot's first field; the rest is kept.
    override fun invoke(key: String) {
        // Key is passed by position, so reordering Snapshot's constructor would change which field
        // this overwrites.
        persist(prefs, track, snapshotState, snapshotState.value.copy(key))
    }
}
