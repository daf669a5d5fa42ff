/*
 * Groups a record id, date label, its images and fields; fields default to empty.
 */
package com.tordabex.app.ui.change

internal data class ChangeGalleryRecord(
    val recordId: String,
    val dateLabel: String,
    val images: List<ChangeGalleryImage>,
    val fields: List<ChangeGalleryField> = emptyList(),
)
