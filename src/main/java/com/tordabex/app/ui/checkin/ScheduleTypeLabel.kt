package com.tordabex.app.ui.checkin

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shows the option text given at construction, unchanged.
 */
internal class ScheduleTypeLabel(private val label: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(text = label)
    }
}
