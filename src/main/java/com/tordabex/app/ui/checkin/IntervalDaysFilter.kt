package com.tordabex.app.ui.checkin

private class IntervalDaysFilter(private val intervalDays: androidx.compose.runtime.MutableState<String>) : Function1<String, Unit> {
    override fun invoke(text: String) {
        // Digits only, at most three of them
        val filtered = text.filter { it.isDigit() }
        // Keeps the first three digits, so "12a345" becomes "123" and input with no digits becomes
        // "".
        intervalDays.value = filtered.take(3)
    }
}
