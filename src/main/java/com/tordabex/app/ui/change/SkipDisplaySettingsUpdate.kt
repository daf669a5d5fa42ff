/*
 * Provides a display-settings updater that stores nothing and reports success at once.
 */
package com.tordabex.app.ui.change

private object SkipDisplaySettingsUpdate : (
    Boolean,
    Boolean,
    Boolean,
    String,
    String?,
    String,
    List<com.tordabex.app.data.model.ChangeReportView>,
    (String?) -> Unit,
) -> Unit {
    override fun invoke(
        highlight: Boolean,
        arrow: Boolean,
        showTime: Boolean,
        viewMode: String,
        headerItemDefId: String?,
        tableLayout: String,
        reportViews: List<com.tordabex.app.data.model.ChangeReportView>,
        done: (String?) -> Unit,
    ) {
        // Passing a null error means persistSettings treats the save as successful and keeps its
        // new values.
        done(null)
    }
}
