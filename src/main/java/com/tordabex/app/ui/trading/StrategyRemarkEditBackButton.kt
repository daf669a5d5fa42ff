/*
 * Renders the back-arrow button for the strategy-remark edit screen, and each tap calls onBack.
 * The button is built with enabled set to !saving, so onBack cannot fire while a save is in
 * progress.
 */
package com.tordabex.app.ui.trading

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.tordabex.app.ui.components.HapticIconButton

internal class StrategyRemarkEditBackButton(
    private val onBack: () -> Unit,
    private val saving: Boolean,
) {
    @Composable
    operator fun invoke() {
        // saving is fixed at construction, so a changed save state only shows when a new instance
        // is created and recomposed.
        HapticIconButton(onClick = onBack, enabled = !saving) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null,
            )
        }
    }
}
