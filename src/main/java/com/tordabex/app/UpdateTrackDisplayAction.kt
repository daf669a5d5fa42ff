/*
 * Wraps ChangeViewModel.updateTrackDisplaySettings as an eight-argument function object: three
 * display flags, view mode, optional header item id, layout size, report views and a callback.
 */
package com.tordabex.app

import com.tordabex.app.data.model.ChangeReportView
import com.tordabex.app.ui.change.ChangeViewModel

internal class UpdateTrackDisplayAction(
    private val changeViewModel: ChangeViewModel
) : Function8<Boolean, Boolean, Boolean, String, String?, String, List<ChangeReportView>, (String?) -> Unit, Unit> {
    override fun invoke(
        highlightOutOfRangeRed: Boolean,
        showOutOfRangeArrow: Boolean,
        showRecordTimeOfDay: Boolean,
        viewMode: String,
        tableHeaderItemDefId: String?,
        layoutSize: String,
        reportViews: List<ChangeReportView>,
        onDone: (String?) -> Unit
    ) {
        // Order matters here. The three Booleans share a type, and so do the String parameters, so
        // swapping two of them would still compile.
        changeViewModel.updateTrackDisplaySettings(highlightOutOfRangeRed, showOutOfRangeArrow, showRecordTimeOfDay, viewMode, tableHeaderItemDefId, layoutSize, reportViews, onDone)
    }
}
