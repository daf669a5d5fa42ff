/*
 * Packages the timeline records with the shared index, zoom and pan states into a no-argument
 * callback that hands them all to goNextRecord each time it is invoked.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState

internal class ChangeTimelineGoNext(
    private val records: List<ChangeGalleryRecord>,
    private val recordIndex: MutableIntState,
    private val imageIndex: MutableIntState,
    private val scale: MutableFloatState,
    private val offsetX: MutableFloatState,
    private val offsetY: MutableFloatState
) : Function0<Unit> {
    public override operator fun invoke() {
        goNextRecord(records, recordIndex, imageIndex, scale, offsetX, offsetY)
    }
}
