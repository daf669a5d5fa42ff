/*
 * Renders the back-arrow button for the strategy-remark view screen, and each tap calls onBack.
 * Unlike the edit variant, it takes no saving flag and passes no enabled argument.
 */
package com.tordabex.app.ui.trading

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.tordabex.app.ui.components.HapticIconButton

internal class StrategyRemarkViewBackButton(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // The icon has a null content description, so only the button itself carries meaning for
        // accessibility.
        HapticIconButton(onClick = onBack) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null,
            )
        }
    }
}
