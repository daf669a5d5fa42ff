/*
 * Shows a day number as text, for example 7 becomes "7".
 */
package com.tordabex.app.ui.checkin

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class DayNumberLabel(private val day: Int) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(text = day.toString())
    }
}
