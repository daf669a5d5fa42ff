/*
 * Composables for a rounded "hero" card with a gradient background chosen by module id, and an
 * accounting debt summary built on top of it. HeroGradientCard looks up the module accent for its
 * border and asks heroGradientBrush for the fill, then places the caller's content in a padded
 * Column. AccountingDebtHeroCard fills that card with a header row holding a show/hide toggle and
 * a row of three StatCards. The caller owns the visibility flag: it passes amountsVisible in and
 * flips it through onToggleAmountsVisible.
 */
package com.tordabex.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.DebtOverviewStats
import com.tordabex.app.domain.Formatters
import com.tordabex.app.ui.theme.AppColors

@Composable
fun HeroGradientCard(
    moduleId: String,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    val accent = AppColors.moduleAccent(moduleId)
    val gradientBrush = heroGradientBrush(moduleId)
    // The accent is used only for the border, with a stronger alpha in dark theme (0.35) than in
    // light theme (0.25).
    val borderColor = accent.copy(alpha = if (AppColors.isDark()) 0.35f else 0.25f)
    // The Surface is transparent so the gradient painted by the inner Column shows through, and
    // its shape gives that gradient rounded corners.
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = Color.Transparent,
        contentColor = AppColors.textPrimary,
        shape = RoundedCornerShape(16.dp),
        border = BorderStroke(1.dp, borderColor),
    ) {
        // The background is applied before the padding, so the gradient also covers the 16dp
        // padded margin; direct children are spaced 14dp apart.
        Column(
            modifier = Modifier
                .background(brush = gradientBrush)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            content = content,
        )
    }
}

@Composable
private fun heroGradientBrush(moduleId: String): Brush {
    val accent = AppColors.moduleAccent(moduleId)
    val fromAlpha = if (AppColors.isDark()) 0.20f else 0.14f
    val toAlpha = if (AppColors.isDark()) 0.10f else 0.06f
    // Only "trading" and "accounting" get their own stops; any other id gets a two-stop blend from
    // the general accent to the success color and ignores its module accent. For "accounting" the
    // third stop is scaled to 0.8 of toAlpha, so 0.08 in dark theme and 0.048 in light.
    return when (moduleId) {
        "trading" -> Brush.linearGradient(
            colors = listOf(
                accent.copy(alpha = fromAlpha),
                Color(0xFF6366F1).copy(alpha = toAlpha),
                AppColors.accent.copy(alpha = toAlpha),
            ),
        )
        "accounting" -> Brush.linearGradient(
            colors = listOf(
                accent.copy(alpha = fromAlpha),
                AppColors.tradingAccent.copy(alpha = toAlpha),
                AppColors.checkinAccent.copy(alpha = toAlpha * 0.8f),
            ),
        )
        else -> Brush.linearGradient(
            colors = listOf(
                AppColors.accent.copy(alpha = fromAlpha),
                AppColors.success.copy(alpha = toAlpha),
            ),
        )
    }
}

@Composable
fun AccountingDebtHeroCard(
    debt: DebtOverviewStats,
    amountsVisible: Boolean,
    onToggleAmountsVisible: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val accent = AppColors.accountingAccent
    // When amounts are hidden, all three values are replaced by this mask. The net card's color is
    // still derived from debt.net either way.
    val debtAmountMask = "****"
    HeroGradientCard(moduleId = "accounting", modifier = modifier) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "债务统计",
                style = MaterialTheme.typography.labelMedium,
                color = AppColors.textSecondary,
            )
            // The icon and its content description follow the current flag; the click only calls
            // the callback and changes no local state.
            IconButton(
                onClick = onToggleAmountsVisible,
                modifier = Modifier.size(36.dp),
            ) {
                Icon(
                    imageVector = if (amountsVisible) Icons.Default.Visibility else Icons.Default.VisibilityOff,
                    contentDescription = if (amountsVisible) "隐藏债务统计" else "显示债务统计",
                    modifier = Modifier.size(20.dp),
                    tint = AppColors.textSecondary,
                )
            }
        }
        // Equal weights split the row width into thirds, and top alignment keeps the cards level
        // when their heights differ.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            StatCard(
                title = "TA欠我",
                value = if (amountsVisible) Formatters.money(debt.receivable) else debtAmountMask,
                color = AppColors.success,
                modifier = Modifier.weight(1f),
                accentColor = accent,
            )
            // payable is negated before formatting, so a payable of 200 is passed as -200.
            StatCard(
                title = "我欠TA",
                value = if (amountsVisible) Formatters.money(-debt.payable) else debtAmountMask,
                color = AppColors.danger,
                modifier = Modifier.weight(1f),
                accentColor = accent,
            )
            StatCard(
                title = "净值",
                value = if (amountsVisible) Formatters.money(debt.net) else debtAmountMask,
                color = AppColors.financialValueColor(debt.net),
                modifier = Modifier.weight(1f),
                accentColor = accent,
            )
        }
    }
}
