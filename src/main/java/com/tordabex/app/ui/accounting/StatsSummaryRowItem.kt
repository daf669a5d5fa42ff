/*
 * Lays out the period totals in one full-width row of three stat cards: income, expense and
 * balance. Each card has weight 1f, so they split the width equally after the two 8.dp gaps. All
 * three share the caller's accent color.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.PeriodOverviewStats
import com.tordabex.app.domain.Formatters
import com.tordabex.app.ui.components.StatCard
import com.tordabex.app.ui.theme.AppColors

internal fun StatsSummaryRowItem(
    period: PeriodOverviewStats,
    accent: Color
): @Composable LazyItemScope.() -> Unit = {
    Row(
        modifier = Modifier.Companion.fillMaxWidth(),

        horizontalArrangement = Arrangement.spacedBy(8.dp),

        verticalAlignment = Alignment.Top

    ) {

        StatCard(

            title = "收入",

            value = Formatters.money(period.income),

            color = AppColors.success,

            accentColor = accent,

            modifier = Modifier.Companion.weight(weight = 1f)

        )

        // The expense is negated before formatting, so an expense of 50 reaches Formatters.money
        // as -50.
        StatCard(

            title = "支出",

            value = Formatters.money(-period.expense),

            color = AppColors.danger,

            accentColor = accent,

            modifier = Modifier.Companion.weight(weight = 1f)

        )

        // Unlike the fixed success and danger colors, the balance color is derived from period.net
        // itself through financialValueColor.
        StatCard(

            title = "结余",

            value = Formatters.money(period.net),

            color = AppColors.financialValueColor(period.net),

            accentColor = accent,

            modifier = Modifier.Companion.weight(weight = 1f)

        )

    }
}
