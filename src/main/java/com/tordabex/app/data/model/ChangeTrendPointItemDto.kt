/*
 * Carries one dated record's values for a trend, defaulting to none.
 */
package com.tordabex.app.data.model

data class ChangeTrendPointItemDto(
    val recordId: String? = null,
    val recordDate: String? = null,
    val values: List<ChangeTrendPointValueDto> = emptyList()
)
