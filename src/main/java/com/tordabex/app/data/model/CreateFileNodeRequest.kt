/*
 * Pairs a required name with an optional parentPath that defaults to null.
 */
package com.tordabex.app.data.model

data class CreateFileNodeRequest(
    val parentPath: String? = null,
    val name: String
)
