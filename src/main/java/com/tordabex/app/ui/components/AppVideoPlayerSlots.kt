package com.tordabex.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Button row for leaving fullscreen. Icon and label use fixed white instead of theme colours, and
 * a 4dp spacer separates them.
 *
 * The icon has no content description because the text next to it already names the action.
 */
internal val ExitFullscreenButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.FullscreenExit,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color.White,
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = "退出全屏",
            color = Color.White,
            fontSize = 14.sp,
        )
    }
