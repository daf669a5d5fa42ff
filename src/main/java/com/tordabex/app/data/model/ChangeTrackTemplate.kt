/*
 * Names a template of tracking items; by default it is enabled and empty.
 */
package com.tordabex.app.data.model

data class ChangeTrackTemplate(
    val id: String,
    val name: String,
    val description: String? = null,
    val sortOrder: Int = 0,
    val enabled: Boolean = true,
    val items: List<ChangeTrackTemplateItem> = emptyList()
)
