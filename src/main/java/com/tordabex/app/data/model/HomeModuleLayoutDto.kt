/*
 * Holds a home module layout: ordered entries, hidden entries, a configured flag and an optional
 * update time.
 */
package com.tordabex.app.data.model

data class HomeModuleLayoutDto(
    val configured: Boolean = false,
    val order: List<String> = emptyList(),
    val hidden: List<String> = emptyList(),
    val updatedAt: String? = null
)
