/*
 * Carries only the order and hidden lists, without the configured flag or update time of
 * HomeModuleLayoutDto.
 */
package com.tordabex.app.data.model

data class HomeModuleLayoutRequestDto(
    val order: List<String> = emptyList(),
    val hidden: List<String> = emptyList()
)
