/*
 * Composable top app bar with an empty title and one settings icon as its navigation icon. Tapping
 * the icon sets the shared showSettings flag to true, the same flag that the logout and message
 * callbacks reset to false. The container is transparent, so whatever sits behind the bar stays
 * visible, while the title and icon take the theme's onBackground color.
 */
package com.tordabex.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

import com.tordabex.app.ui.components.HapticIconButton

/** 顶栏 */
private class MainAppContentTopBar(
    private val showSettings: MutableState<Boolean>,
) {
    /**
     * The opt-in is needed because Material3 marks TopAppBar as experimental, and using it without
     * this annotation fails to compile.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        TopAppBar(
            title = {},
            navigationIcon = {
                HapticIconButton(onClick = { showSettings.value = true }) {
                    // The contentDescription string is the label that accessibility services read
                    // aloud for this icon.
                    Icon(
                        Icons.Default.Settings,
                        contentDescription = "设置",
                    )
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color.Transparent,
                titleContentColor = MaterialTheme.colorScheme.onBackground,
                navigationIconContentColor = MaterialTheme.colorScheme.onBackground,
            ),
        )
    }
}
