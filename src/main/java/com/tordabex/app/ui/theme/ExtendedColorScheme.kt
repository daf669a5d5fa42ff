/*
 * Bundles the extra colors, brushes and alpha levels that a theme carries alongside the standard
 * color scheme, with `isDark` recording which variant it is. Beyond holding these values, its only
 * logic is `moduleGradient`, which turns a module id into a two-stop linear brush. The strength of
 * that brush follows `surfaceGlassAlpha`, so the caller picks the tint level by how it builds the
 * scheme.
 */
package com.tordabex.app.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/** Additional theme colors, brushes and alpha values. */
data class ExtendedColorScheme(
    val isDark: Boolean,
    val muted: Color,
    val card: Color,
    val cardElevated: Color,
    val success: Color,
    val danger: Color,
    val warning: Color,
    val tradingAccentSoft: Color,
    val checkinAccentSoft: Color,
    val accountingAccentSoft: Color,
    val heatLevels: List<Color>,
    val heatmapEmptyColors: List<Color>,
    val screenBackground: Brush,
    val heroHeaderGradient: Brush,
    val surfaceGlassAlpha: Float,
    val topBarSurfaceAlpha: Float,
    val glowAlpha: Float,
) {
    /** Stronger tints are used when the glass surface alpha is below 0.9. */
    fun moduleGradient(moduleId: String): Brush {
        // Each known id pairs its own accent at 0.28 or 0.18 with a second accent at 0.14 or 0.08;
        // for example, "trading" at alpha 0.85 gives TradingAccent 0.28 plus indigo 0.14, while
        // exactly 0.9 falls to 0.18/0.08 because the test is strict. Unknown or empty ids use
        // Accent/AccentSoft, whose second stop drops from 0.4 to 0.2 below 0.9.
        val base = when (moduleId) {
            "todo" -> listOf(TodoAccent.copy(alpha = if (surfaceGlassAlpha < 0.9f) 0.28f else 0.18f), AccountingAccent.copy(alpha = if (surfaceGlassAlpha < 0.9f) 0.14f else 0.08f))
            "accounting" -> listOf(AccountingAccent.copy(alpha = if (surfaceGlassAlpha < 0.9f) 0.28f else 0.18f), TradingAccent.copy(alpha = if (surfaceGlassAlpha < 0.9f) 0.14f else 0.08f))
            "trading" -> listOf(TradingAccent.copy(alpha = if (surfaceGlassAlpha < 0.9f) 0.28f else 0.18f), Color(0xFF6366F1).copy(alpha = if (surfaceGlassAlpha < 0.9f) 0.14f else 0.08f))
            "change" -> listOf(ChangeAccent.copy(alpha = if (surfaceGlassAlpha < 0.9f) 0.28f else 0.18f), TodoAccent.copy(alpha = if (surfaceGlassAlpha < 0.9f) 0.14f else 0.08f))
            "files" -> listOf(FilesAccent.copy(alpha = if (surfaceGlassAlpha < 0.9f) 0.28f else 0.18f), ChangeAccent.copy(alpha = if (surfaceGlassAlpha < 0.9f) 0.14f else 0.08f))
            "checkin" -> listOf(CheckinAccent.copy(alpha = if (surfaceGlassAlpha < 0.9f) 0.28f else 0.18f), TradingAccent.copy(alpha = if (surfaceGlassAlpha < 0.9f) 0.14f else 0.08f))
            else -> listOf(Accent.copy(alpha = if (surfaceGlassAlpha < 0.9f) 0.22f else 0.14f), AccentSoft.copy(alpha = if (surfaceGlassAlpha < 0.9f) 0.2f else 0.4f))
        }
        // Without start or end offsets, the gradient runs diagonally across the whole drawn area.
        return Brush.linearGradient(colors = base)
    }
}
