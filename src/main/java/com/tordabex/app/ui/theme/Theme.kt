/*
 * Defines the app's light and dark palettes, maps them onto Material 3 color schemes, and adds a
 * parallel extended color set, typography and corner shapes. AssistantTheme resolves one
 * dark-or-light choice from its ThemeMode argument, falling back to the device setting for System.
 * It publishes the matching extended set through LocalExtendedColors and wraps content in
 * MaterialTheme, so descendants read both for the same mode. It also tints the system bars to the
 * chosen background. appTextFieldColors reads MaterialTheme.colorScheme, so its colors follow the
 * chosen mode only when called beneath AssistantTheme.
 */
package com.tordabex.app.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Shapes
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat

// ── Light palette ──
private val BgPrimary = Color(0xFFF0F3FA)       // page bg
private val BgSurface = Color(0xFFFFFFFF)       // card surface
private val BgCard = Color(0xFFF7F8FC)          // secondary surface
private val BgCardElevated = Color(0xFFEEF1F6)
private val TextPrimary = Color(0xFF141B2D)
private val TextSecondary = Color(0xFF5B6475)
private val TextMuted = Color(0xFF8B95A8)
private val Border = Color(0xFFE0E6F0)
private val BorderLight = Color(0xFFEDF1F7)

/**
 * Unlike most of the light palette these are internal, so other files in the module can reference
 * them directly; Accent fills primary, secondary and onPrimaryContainer in the light scheme.
 */
internal val Accent = Color(0xFF3B7DE8)
internal val AccentSoft = Color(0xFFEAF2FF)

// ── Dark palette ──
private val BgPrimaryDark = Color(0xFF0F1218)
private val BgSurfaceDark = Color(0xFF171B24)
private val BgCardDark = Color(0xFF1E2430)
private val BgCardElevatedDark = Color(0xFF252C3A)
private val TextPrimaryDark = Color(0xFFF3F6FC)
private val TextSecondaryDark = Color(0xFFC5CDDB)
private val TextMutedDark = Color(0xFF9AA6BC)
private val BorderDark = Color(0xFF2E3548)
private val BorderLightDark = Color(0xFF232A38)

/**
 * A lighter blue than Accent, so it stays visible on the dark backgrounds where it serves as
 * primary and secondary.
 */
private val AccentDark = Color(0xFF5B9BFF)
internal val AccentSoftDark = Color(0xFF1A2D4A)

/**
 * Each status color has a light and a dark variant, with the dark ones the brighter shades; Danger
 * and DangerDark double as the Material error color in their scheme.
 */
private val Success = Color(0xFF16A34A)
private val SuccessDark = Color(0xFF22C55E)
private val Danger = Color(0xFFDC2626)
private val DangerDark = Color(0xFFF87171)
private val Warning = Color(0xFFD97706)
private val WarningDark = Color(0xFFFBBF24)

// ── Workspace identity (shared across light/dark) ──
internal val TradingAccent = Color(0xFF3B82F6)
internal val CheckinAccent = Color(0xFF10B981)
internal val AccountingAccent = Color(0xFF8B5CF6)
internal val TodoAccent = Color(0xFFF59E0B)
internal val ChangeAccent = Color(0xFF0EA5E9)
internal val FilesAccent = Color(0xFF14B8A6)

/**
 * Only the listed roles are set; any other role keeps lightColorScheme's default. secondary reuses
 * Accent, so secondary components match primary ones.
 */
private val LightColors = lightColorScheme(
    primary = Accent,
    onPrimary = Color.White,
    primaryContainer = AccentSoft,
    onPrimaryContainer = Accent,
    secondary = Accent,
    onSecondary = Color.White,
    background = BgPrimary,
    onBackground = TextPrimary,
    surface = BgSurface,
    onSurface = TextPrimary,
    surfaceVariant = BgCard,
    onSurfaceVariant = TextSecondary,
    outline = Border,
    outlineVariant = BorderLight,
    error = Danger,
    onError = Color.White,
)

/**
 * Mirrors LightColors with the dark palette; onPrimary, onSecondary and onError are near-black
 * because the dark primary and error colors are light enough that white text would lack contrast.
 */
private val DarkColors = darkColorScheme(
    primary = AccentDark,
    onPrimary = Color(0xFF0B1220),
    primaryContainer = AccentSoftDark,
    onPrimaryContainer = AccentDark,
    secondary = AccentDark,
    onSecondary = Color(0xFF0B1220),
    background = BgPrimaryDark,
    onBackground = TextPrimaryDark,
    surface = BgSurfaceDark,
    onSurface = TextPrimaryDark,
    surfaceVariant = BgCardDark,
    onSurfaceVariant = TextSecondaryDark,
    outline = BorderDark,
    outlineVariant = BorderLightDark,
    error = DangerDark,
    onError = Color(0xFF1A0A0A),
)

/**
 * The dark set defines the same fields, and heatLevels has five entries in both, so index-based
 * lookups behave the same in either mode.
 */
private val LightExtended = ExtendedColorScheme(
    isDark = false,
    muted = TextMuted,
    card = BgCard,
    cardElevated = BgCardElevated,
    success = Success,
    danger = Danger,
    warning = Warning,
    tradingAccentSoft = Color(0xFFDBEAFE),
    checkinAccentSoft = Color(0xFFD1FAE5),
    accountingAccentSoft = Color(0xFFEDE9FE),
    heatLevels = listOf(
        Color(0xFFE8ECF2),
        Color(0xFFBFD4FA),
        Color(0xFF8FB8F5),
        Color(0xFF5F9AEF),
        Success
    ),
    heatmapEmptyColors = listOf(Color(0xFFE8ECF2), Color(0xFFDCE2EA)),
    screenBackground = Brush.verticalGradient(listOf(Color(0xFFF5F8FF), BgPrimary, Color(0xFFF3F6FB))),
    heroHeaderGradient = Brush.linearGradient(
        listOf(Accent.copy(alpha = 0.16f), Color(0xFF6366F1).copy(alpha = 0.10f), CheckinAccent.copy(alpha = 0.08f))
    ),
    surfaceGlassAlpha = 0.82f,
    topBarSurfaceAlpha = 0.88f,
    glowAlpha = 1f
)

/**
 * The hero gradient stops are stronger than in light mode (0.22 against 0.16 for the accent stop),
 * while the glass, top bar and glow alphas are lower, e.g. glow 0.55 against 1.
 */
private val DarkExtended = ExtendedColorScheme(
    isDark = true,
    muted = TextMutedDark,
    card = BgCardDark,
    cardElevated = BgCardElevatedDark,
    success = SuccessDark,
    danger = DangerDark,
    warning = WarningDark,
    tradingAccentSoft = Color(0xFF1E3A5F),
    checkinAccentSoft = Color(0xFF12352A),
    accountingAccentSoft = Color(0xFF2A1F4A),
    heatLevels = listOf(
        Color(0xFF252C3A), Color(0xFF1E3A5F), Color(0xFF2B5A9E),
        Color(0xFF3B7DE8), SuccessDark
    ),
    heatmapEmptyColors = listOf(Color(0xFF252C3A), Color(0xFF1E2430)),
    screenBackground = Brush.verticalGradient(listOf(Color(0xFF0D1017), BgPrimaryDark, Color(0xFF10141C))),
    heroHeaderGradient = Brush.linearGradient(
        listOf(AccentDark.copy(alpha = 0.22f), Color(0xFF6366F1).copy(alpha = 0.14f), CheckinAccent.copy(alpha = 0.10f))
    ),
    surfaceGlassAlpha = 0.72f,
    topBarSurfaceAlpha = 0.82f,
    glowAlpha = 0.55f
)

/**
 * The default is LightExtended, so a read outside AssistantTheme gets the light set even in dark
 * mode. Being static, a new provided value recomposes the whole subtree instead of tracking
 * readers, which costs little because the value only changes when the mode flips.
 */
val LocalExtendedColors = staticCompositionLocalOf { LightExtended }

/**
 * Only the listed styles are overridden; the rest keep Material defaults. Letter spacing tightens
 * as headings grow, from -0.15sp at 17sp to -0.8sp at 32sp, while labels get slightly positive
 * spacing.
 */
private val AppTypography = Typography(
    headlineLarge = TextStyle(
        fontSize = 32.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = (-0.8).sp,
        lineHeight = 38.sp
    ),
    headlineMedium = TextStyle(
        fontSize = 26.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = (-0.5).sp
    ),
    titleLarge = TextStyle(
        fontSize = 22.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = (-0.3).sp
    ),
    titleMedium = TextStyle(
        fontSize = 17.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = (-0.15).sp
    ),
    titleSmall = TextStyle(
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold
    ),
    bodyLarge = TextStyle(
        fontSize = 16.sp,
        lineHeight = 24.sp
    ),
    bodyMedium = TextStyle(
        fontSize = 14.sp,
        lineHeight = 20.sp
    ),
    bodySmall = TextStyle(
        fontSize = 13.sp,
        lineHeight = 18.sp
    ),
    labelLarge = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        letterSpacing = 0.1.sp
    ),
    labelMedium = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        letterSpacing = 0.2.sp
    ),
    labelSmall = TextStyle(
        fontSize = 11.sp,
        letterSpacing = 0.3.sp
    ),
)

/**
 * Radii rise by 4dp per step from 8dp to 20dp, then jump to 28dp for extraLarge.
 */
private val AppShapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small = RoundedCornerShape(12.dp),
    medium = RoundedCornerShape(16.dp),
    large = RoundedCornerShape(20.dp),
    extraLarge = RoundedCornerShape(28.dp),
)

/**
 * Colors for outlined text fields. The container is surface in every state, so a disabled field is
 * set apart only by muted text and the outline at half alpha.
 */
@Composable
fun appTextFieldColors(): TextFieldColors {
    return OutlinedTextFieldDefaults.colors(
        focusedTextColor = AppColors.textPrimary,
        unfocusedTextColor = AppColors.textPrimary,
        disabledTextColor = AppColors.muted,
        focusedContainerColor = MaterialTheme.colorScheme.surface,
        unfocusedContainerColor = MaterialTheme.colorScheme.surface,
        disabledContainerColor = MaterialTheme.colorScheme.surface,
        cursorColor = AppColors.accent,
        focusedBorderColor = AppColors.accent,
        unfocusedBorderColor = MaterialTheme.colorScheme.outline,
        disabledBorderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f),
        focusedLabelColor = AppColors.accent,
        unfocusedLabelColor = AppColors.muted,
        focusedPlaceholderColor = AppColors.muted,
        unfocusedPlaceholderColor = AppColors.muted,
    )
}

@Composable
fun AssistantTheme(
    mode: ThemeMode = ThemeMode.System,
    content: @Composable () -> Unit
) {
    // isSystemInDarkTheme is read during composition, so with System a change to the device
    // setting recomposes and switches the theme.
    val darkTheme = when (mode) {
        ThemeMode.Light -> false
        ThemeMode.Dark -> true
        ThemeMode.System -> isSystemInDarkTheme()
    }
    val colorScheme = if (darkTheme) DarkColors else LightColors
    val extended = if (darkTheme) DarkExtended else LightExtended

    // isInEditMode is true in the layout preview, where the window is not touched, so the bar
    // styling is skipped there.
    val view = LocalView.current
    if (!view.isInEditMode) {
        // SideEffect runs after each successful composition of this function, so the bar colors
        // follow every mode change.
        SideEffect {
            val window = (view.context as Activity).window
            window.statusBarColor = colorScheme.background.toArgb()
            window.navigationBarColor = colorScheme.background.toArgb()
            // The bars take the background color, so their icons must contrast with it: light
            // appearance, which gives dark icons, is used exactly when the theme is not dark.
            WindowCompat.getInsetsController(window, view).apply {
                isAppearanceLightStatusBars = !darkTheme
                isAppearanceLightNavigationBars = !darkTheme
            }
        }
    }

    // The extended set is provided around MaterialTheme so content reads LocalExtendedColors and
    // MaterialTheme values for the same mode.
    CompositionLocalProvider(LocalExtendedColors provides extended) {
        MaterialTheme(
            colorScheme = colorScheme,
            shapes = AppShapes,
            typography = AppTypography,
            content = content
        )
    }
}
