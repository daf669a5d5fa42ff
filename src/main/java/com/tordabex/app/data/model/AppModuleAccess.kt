/*
 * Describes one module by id; available defaults to true when not supplied.
 */
package com.tordabex.app.data.model

data class AppModuleAccess(
    val id: String,
    val name: String? = null,
    val available: Boolean = true
)
