/*
 * Bundles the Compose sizes and three text styles for a change table's labels, headers, cells and
 * images.
 */
package com.tordabex.app.ui.change

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp

internal data class ChangeTableLayoutMetrics(
    val labelWidth: Dp,
    val colWidth: Dp,
    val headerHeight: Dp,
    val rowHeight: Dp,
    val imageSize: Dp,
    val cellTextStyle: TextStyle,
    val headerTextStyle: TextStyle,
    val labelTextStyle: TextStyle,
)
