/*
 * Builds a Material 3 top app bar with a fixed title and the back button from
 * ChangeTrackSharePageNavIcon, forwarding the same dismiss callback to it.
 */
package com.tordabex.app.ui.change

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class ChangeTrackSharePageTopBar(
    private val onDismiss: () -> Unit
) {
    /**
     * TopAppBar is experimental in Material 3, so this opt-in is needed for the call to compile.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content() {
        TopAppBar(
            title = { Text("УйасѕЋу«АуљєС╗Роу┤а") },
            navigationIcon = { ChangeTrackSharePageNavIcon(onDismiss).Content() },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color.Transparent
            )
        )
    }
}
