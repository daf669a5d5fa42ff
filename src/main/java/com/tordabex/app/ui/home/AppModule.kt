package com.tordabex.app.ui.home

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One module entry on the home screen; available defaults to true.
 */
data class AppModule(
    val id: String,
    val label: String,
    val description: String,
    val icon: ImageVector,
    val available: Boolean = true,
)
