/*
 * Module ids in display order, plus the ids to hide.
 */
package com.tordabex.app.data

data class HomeModuleLayout(
    val order: List<String>,
    val hidden: Set<String>
)
