/*
 * Supplies a slot with a back-arrow icon button that calls onBack when tapped; the icon has no
 * content description.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class ManageBackButton(
    private val onBack: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = onBack) { androidx.compose.material3.Icon(Icons.Filled.ArrowBack, contentDescription = null) }
    }
}
