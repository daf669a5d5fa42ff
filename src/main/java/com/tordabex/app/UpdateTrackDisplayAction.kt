package com.tordabex.app

import com.tordabex.app.data.model.ChangeReportView
import com.tordabex.app.ui.change.ChangeViewModel

internal class UpdateTrackDisplayAction(
    private val changeViewModel: ChangeViewModel
) : Function8<Boolean, Boolean, Boolean, String, String?, String, List<ChangeReportView>, (String?) -> Unit, Unit> {
    /**
     * Passes all eight arguments to updateTrackDisplaySettings in the same order. The positional
     * Boolean and String parameters must stay aligned with it.
     */
    override fun invoke(
        p1: Boolean,
        p2: Boolean,
        p3: Boolean,
        viewMode: String,
        p5: String?,
        layoutSize: String,
        reportViews: List<ChangeReportView>,
        onDone: (String?) -> Unit
    ) {
        changeViewModel.updateTrackDisplaySettings(p1, p2, p3, viewMode, p5, layoutSize, reportViews, onDone)
    }
}
