/*
 * Builds the body of a lazy list as a function object: a header item, then one translucent rounded
 * card per track. Every card gets the same edit callback and shared pendingDelete state, passed
 * straight into TrackSurfaceContent.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.tordabex.app.data.model.ChangeTrack

internal class ChangeManagePageListContent(
    private val tracks: List<ChangeTrack>,
    private val onEdit: (ChangeTrack) -> Unit,
    private val pendingDelete: MutableState<ChangeTrack?>,
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        scope.item { ChangeManageHeader() }
        // Keys come from trackKey, so Compose ties each row's state to its track rather than its
        // position; two tracks with the same key would make the lazy list throw.
        scope.items(
            count = tracks.size,
            key = { index -> trackKey(tracks[index]) },
            contentType = { null },
        ) { index ->
            val track = tracks[index]
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.medium,
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
            ) {
                TrackSurfaceContent(track = track, onEdit = onEdit, pendingDelete = pendingDelete)
            }
        }
    }
}
