package com.tordabex.app.ui.home

import androidx.compose.ui.graphics.Color

/** 统计卡的一项（标签 + 数值 + 可选数值色）。 */
private data class StatItem(
    val label: String,
    val value: String,
    val valueColor: Color? = null,
)
