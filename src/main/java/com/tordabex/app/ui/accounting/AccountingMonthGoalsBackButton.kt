/*
 * Draws a back-arrow icon button that calls onBack when clicked.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.tordabex.app.ui.components.HapticIconButton

internal class AccountingMonthGoalsBackButton(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The auto-mirrored arrow flips direction in right-to-left layouts, and the null
        // contentDescription gives screen readers no label for it.
        HapticIconButton(
            onClick = onBack,
            content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) },
        )
    }
}
