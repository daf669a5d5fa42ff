/*
 * Defines one tracked item with its type, optional unit and optional normal bounds.
 */
package com.tordabex.app.data.model

data class ChangeTrackTemplateItem(
    val id: String? = null,
    val name: String,
    val itemType: String,
    val unit: String? = null,
    val normalMin: Double? = null,
    val normalMax: Double? = null,
    val sortOrder: Int = 0
)
