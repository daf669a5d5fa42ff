package com.tordabex.app.ui.checkin

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer

/**
 * Shows the label text given at construction, unchanged.
 */
private class DayLabel(private val label: String) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        Text(text = label)
    }
}
