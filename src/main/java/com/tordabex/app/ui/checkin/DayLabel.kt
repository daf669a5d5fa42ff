/*
 * Shows a fixed text label as a composable content lambda.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class DayLabel(private val label: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(text = label)
    }
}
