/*
 * Defines one tracked item: id, name and itemType are required, other fields are optional,
 * sortOrder defaults to 0 and showOnHome to true.
 */
package com.tordabex.app.data.model

data class ChangeItemDef(
    val id: String,
    val name: String,
    val itemType: String,
    val unit: String? = null,
    val normalMin: Double? = null,
    val normalMax: Double? = null,
    val sortOrder: Int = 0,
    val showOnHome: Boolean = true,
    val defaultValue: String? = null,
    val options: List<String>? = null
)
