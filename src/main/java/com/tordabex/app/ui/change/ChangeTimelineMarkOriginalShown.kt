/*
 * A callback that sets the entry for safeImageIndex to true, which makes the viewer page load that
 * image's original URL.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class ChangeTimelineMarkOriginalShown(
    private val originalShownPages: SnapshotStateMap<Int, Boolean>,
    private val safeImageIndex: Int
) : Function0<Unit> {
    public override operator fun invoke() {
        originalShownPages[safeImageIndex] = true
    }
}
