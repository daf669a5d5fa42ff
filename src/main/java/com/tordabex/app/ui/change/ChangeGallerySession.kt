/*
 * Holds the gallery records with a record index and an image index; nothing here checks their
 * range.
 */
package com.tordabex.app.ui.change

internal data class ChangeGallerySession(
    val records: List<ChangeGalleryRecord>,
    val recordIndex: Int,
    val imageIndex: Int,
)
