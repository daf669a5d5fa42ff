/*
 * Renders a snackbar from SnackbarData using the Material inverse colour roles, so it stands out
 * against the screen in both light and dark themes.
 */
package com.tordabex.app.ui.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * Snackbar in inverse theme colours with 14dp corners. The container is 86% opaque, and the
 * dismiss icon is dimmed to 80%.
 */
@Composable
internal fun SoftSnackbar(data: SnackbarData) {
            // The message, action and dismiss button all come from snackbarData; actionColor only
            // shows when the data carries an action label.
            Snackbar(
                snackbarData = data,
                shape = RoundedCornerShape(14.dp),
                containerColor =
                    MaterialTheme.colorScheme.inverseSurface
                        .copy(alpha = 0.86f),
                contentColor = MaterialTheme.colorScheme.inverseOnSurface,
                actionColor = MaterialTheme.colorScheme.inversePrimary,
                dismissActionContentColor =
                    MaterialTheme.colorScheme.inverseOnSurface
                        .copy(alpha = 0.8f),
            )
}
