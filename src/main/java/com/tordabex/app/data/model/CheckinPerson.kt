/*
 * A named person record whose sort position defaults to zero.
 */
package com.tordabex.app.data.model

data class CheckinPerson(
    val id: String,
    val name: String,
    val sortOrder: Int = 0,
    val createdAt: String,
    val updatedAt: String
)
