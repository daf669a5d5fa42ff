package com.tordabex.app.ui.checkin

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer

/**
 * Shows the day as a plain number, so 7 shows "7".
 */
private class DayNumberLabel(private val day: Int) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        Text(text = day.toString())
    }
}
