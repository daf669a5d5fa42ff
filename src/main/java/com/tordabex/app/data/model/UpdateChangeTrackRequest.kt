/*
 * Carries an update to a change track: every field except items is nullable and defaults to null.
 */
package com.tordabex.app.data.model

/**
 * Items can never be null; when not given, it is an empty list.
 */
data class UpdateChangeTrackRequest(
    val name: String? = null,
    val icon: String? = null,
    val coverMediaId: String? = null,
    val showOnHome: Boolean? = null,
    val highlightOutOfRangeRed: Boolean? = null,
    val showOutOfRangeArrow: Boolean? = null,
    val showRecordTimeOfDay: Boolean? = null,
    val detailViewMode: String? = null,
    val tableHeaderItemDefId: String? = null,
    val tableLayoutSize: String? = null,
    val reportViews: List<ChangeReportView>? = null,
    val items: List<ChangeItemDefRequest> = emptyList()
)
