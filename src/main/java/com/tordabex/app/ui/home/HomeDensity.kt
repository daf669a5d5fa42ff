package com.tordabex.app.ui.home

import androidx.compose.ui.unit.Dp

/**
 * One set of spacing and size values for the home screen, kept together in one place.
 */
private data class HomeDensity(
    val compact: Boolean,
    val pageVerticalPadding: Dp,
    val listSpacing: Dp,
    val cardPadding: Dp,
    val cardInnerSpacing: Dp,
    val iconSize: Dp,
    val iconGlyphSize: Dp,
    val footerBottomPadding: Dp,
)
