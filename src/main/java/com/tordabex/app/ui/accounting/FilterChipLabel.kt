/*
 * A composable that holds a fixed label string and draws it as plain Text.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class FilterChipLabel(
    private val label: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(text = label)
    }
}
