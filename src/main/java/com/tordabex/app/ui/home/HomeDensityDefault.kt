/*
 * Supplies the home density to composables, falling back to HomeDensityComfort when nothing
 * provides one.
 */
package com.tordabex.app.ui.home

import androidx.compose.runtime.staticCompositionLocalOf

internal val LocalHomeDensity = staticCompositionLocalOf { HomeDensityComfort }
