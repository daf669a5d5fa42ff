package com.tordabex.app.ui.accounting

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

// Top bar title of the entry form.
internal class EntryFormPageTitle(
    private val title: String,
) {
    @Composable
    operator fun invoke() {
        // The caller supplies the finished title; no formatting happens here.
        Text(title, fontWeight = FontWeight.SemiBold)
    }
}
