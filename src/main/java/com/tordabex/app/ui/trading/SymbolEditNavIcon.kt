/*
 * Renders a back arrow for a top bar's navigation slot; tapping it calls onBack.
 */
package com.tordabex.app.ui.trading

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.tordabex.app.ui.components.HapticIconButton

/** Back button rendered in [androidx.compose.material3.TopAppBar]'s navigationIcon slot. */
internal class SymbolEditNavIcon(
    private val onBack: () -> Unit,
    private val saving: Boolean,
) {
    @Composable
    operator fun invoke() {
        // enabled is the inverse of saving, so taps do nothing while saving is true.
        HapticIconButton(onClick = onBack, enabled = !saving) {
            // contentDescription gives accessibility services a label for the icon-only button.
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回"
            )
        }
    }
}
