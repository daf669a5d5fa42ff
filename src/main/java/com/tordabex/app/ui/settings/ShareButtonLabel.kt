/*
 * Share button label that reads generatingPoster on each recomposition, showing the in-progress
 * text while true and the share prompt otherwise.
 */
package com.tordabex.app.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun RowScope.ShareButtonLabel(generatingPoster: MutableState<Boolean>) {
    Text(if (generatingPoster.value) "生成中…" else "生成海报并分享")
}
