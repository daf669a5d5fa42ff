package com.tordabex.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Semantic color access for components.
 */
object AppColors {

    // Accent colors
    val accent = Accent
    /**
     * Module accents are fixed values rather than CompositionLocal reads, so they match in light
     * and dark, and moduleAccent works outside composition.
     */
    val tradingAccent = TradingAccent
    val checkinAccent = CheckinAccent
    val accountingAccent = AccountingAccent
    val todoAccent = TodoAccent
    val changeAccent = ChangeAccent
    val filesAccent = FilesAccent

    // Dynamic colors (read from CompositionLocal, adapt to light/dark mode)
    val muted: Color @Composable get() = LocalExtendedColors.current.muted
    val card: Color @Composable get() = LocalExtendedColors.current.card
    val cardElevated: Color @Composable get() = LocalExtendedColors.current.cardElevated

    val success: Color @Composable get() = LocalExtendedColors.current.success
    val danger: Color @Composable get() = LocalExtendedColors.current.danger
    val warning: Color @Composable get() = LocalExtendedColors.current.warning

    val heatLevels: List<Color> @Composable get() = LocalExtendedColors.current.heatLevels
    val heatmapEmptyColors: List<Color> @Composable get() = LocalExtendedColors.current.heatmapEmptyColors

    /** Background gradient brush for main screens */
    val screenBackground: Brush @Composable get() = LocalExtendedColors.current.screenBackground

    /** Background brush for HeroHeader gradient overlay */
    val heroHeaderGradient: Brush @Composable get() = LocalExtendedColors.current.heroHeaderGradient

    /** Alpha for glass surfaces */
    val surfaceGlassAlpha: Float @Composable get() = LocalExtendedColors.current.surfaceGlassAlpha

    /** Alpha for top bar glass surface */
    val topBarSurfaceAlpha: Float @Composable get() = LocalExtendedColors.current.topBarSurfaceAlpha

    /** Glow alpha for glow effects */
    val glowAlpha: Float @Composable get() = LocalExtendedColors.current.glowAlpha

    /** True only when the current theme is dark */
    @Composable fun isDark(): Boolean = LocalExtendedColors.current.isDark

    // Text colors — delegate to Material Theme onSurface / onSurfaceVariant
    val textPrimary: Color @Composable get() = MaterialTheme.colorScheme.onSurface
    /**
     * Text colors follow MaterialTheme rather than LocalExtendedColors.
     */
    val textSecondary: Color @Composable get() = MaterialTheme.colorScheme.onSurfaceVariant

    /** Danger for positive values, success for negative ones, null for null or zero */
    @Composable
    fun financialValueColor(value: Double?): Color? {
        // Null and zero both return null, so callers keep their own default color. Because the
        // comparison is IEEE, -0.0 also counts as zero.
        if (value == null || value == 0.0) return null
        // Sign convention: a positive amount is an expense (danger) and a negative one is success.
        val isExpense = value > 0.0
        return if (isExpense) danger else success
    }

    /** Color for an accounting entry based on entry type */
    @Composable
    fun entryTypeColor(entryType: String): Color {
        // Only the exact, case-sensitive string "income" gets success. Any other type, including
        // empty or unknown, is shown as danger.
        return if (entryType == "income") success else danger
    }

    /** Accent color for a module, falling back to the default accent */
    fun moduleAccent(moduleId: String): Color = when (moduleId) {
        "trading" -> tradingAccent
        "checkin" -> checkinAccent
        "accounting" -> accountingAccent
        "todo" -> todoAccent
        "change" -> changeAccent
        "files" -> filesAccent
        else -> accent
    }

    /** Soft accent background per module — mode-aware via LocalExtendedColors */
    @Composable
    fun moduleAccentSoft(moduleId: String): Color = when (moduleId) {
        "trading" -> LocalExtendedColors.current.tradingAccentSoft
        "checkin" -> LocalExtendedColors.current.checkinAccentSoft
        "accounting" -> LocalExtendedColors.current.accountingAccentSoft
        else -> if (LocalExtendedColors.current.isDark) {
            com.tordabex.app.ui.theme.AccentSoftDark
        } else {
            com.tordabex.app.ui.theme.AccentSoft
        }
    }

    /** Gradient brush for a module, adaptive to light/dark mode */
    @Composable
    fun moduleGradient(moduleId: String): Brush =
        LocalExtendedColors.current.moduleGradient(moduleId)

    /** Hero gradient — accent → indigo → accounting accent */
    val heroGradient: Brush = Brush.linearGradient(
        colors = listOf(Accent, Color(0xFF6366F1), AccountingAccent)
    )
}
