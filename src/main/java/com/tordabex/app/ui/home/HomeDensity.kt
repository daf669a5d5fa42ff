/*
 * Groups the home screen's spacing and sizing values into one HomeDensity record, with
 * HomeDensityComfort as the set whose compact flag is false.
 */
package com.tordabex.app.ui.home

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Every field is a Dp, so callers can use the values directly in Compose modifiers.
 */
internal data class HomeDensity(
    val compact: Boolean,
    val pageVerticalPadding: Dp,
    val listSpacing: Dp,
    val cardPadding: Dp,
    val cardInnerSpacing: Dp,
    val iconSize: Dp,
    val iconGlyphSize: Dp,
    val footerBottomPadding: Dp,
)

/** The home screen's default spacing. */
internal val HomeDensityComfort = HomeDensity(
    compact = false,
    pageVerticalPadding = 12.dp,
    listSpacing = 12.dp,
    cardPadding = 16.dp,
    cardInnerSpacing = 8.dp,
    iconSize = 36.dp,
    iconGlyphSize = 20.dp,
    footerBottomPadding = 24.dp,
)
