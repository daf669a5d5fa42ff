/*
 * Draws a back-navigation icon button that passes taps to the callback given at construction,
 * through the app's haptic button wrapper.
 */
package com.tordabex.app.ui.trading

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.tordabex.app.ui.components.HapticIconButton

internal class PriceBatchUpdateBackButton(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        HapticIconButton(onBack) {
            // A null content description gives the icon no spoken label for accessibility
            // services.
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        }
    }
}
