/*
 * Builds a transparent Material 3 top app bar whose navigation slot is a haptic icon button that
 * hides the settings panel by setting the shared visibility state to false.
 */
package com.tordabex.app.ui.change

import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.tordabex.app.ui.components.HapticIconButton

@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun ChangeDetailTopBar(
    settingsVisibleState: MutableState<Boolean>,
    title: @Composable () -> Unit,
    closeIcon: @Composable () -> Unit
) {
    TopAppBar(title = title, navigationIcon = {
        // The navigation button hides the settings panel.
        val onClose: () -> Unit = remember { { settingsVisibleState.value = false } }
        HapticIconButton(onClick = onClose, content = closeIcon)
    }, colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent))
}
