/*
 * Wraps a list of ChangeTrack values, which defaults to an empty list.
 */
package com.tordabex.app.data.model

data class ChangeData(
    val tracks: List<ChangeTrack> = emptyList()
)
