/*
 * Navigation icon for the form screen: a back arrow, mirrored in right-to-left layouts, that
 * forwards each click to onBack with no extra handling.
 */
package com.tordabex.app.ui.accounting


import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class FormBackButton(private val onBack: () -> Unit) {
    /**
     * Back icon button that calls onBack.
     */
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
    }
}
