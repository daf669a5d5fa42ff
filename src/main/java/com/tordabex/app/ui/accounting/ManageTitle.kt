/*
 * Draws the given title string as semi-bold text, packaged as a composable slot.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class ManageTitle(
    private val title: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(title, fontWeight = FontWeight.SemiBold)
    }
}
