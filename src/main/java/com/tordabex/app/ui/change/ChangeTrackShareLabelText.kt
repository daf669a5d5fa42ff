/*
 * Composable lambda that shows a fixed label string, used to fill a chip's label slot.
 */
package com.tordabex.app.ui.change

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ChangeTrackShareLabelText(
    private val label: String,
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        Text(label)
    }
}
