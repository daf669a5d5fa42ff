package com.tordabex.app.data.model

/**
 * 热力图单元格。
 */
data class HeatmapCell(
    val date: String,
    val level: Int
)
