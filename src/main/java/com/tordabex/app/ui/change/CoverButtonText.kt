/*
 * Shows one of two labels: the first when the cover preview URL is non-blank, the second when it
 * is null, empty or blank.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun RowScope.CoverButtonText(coverPreviewUrlState: MutableState<String?>) {
    Text(text = (if (!coverPreviewUrlState.value.isNullOrBlank()) {
        "更换图片"
    } else {
        "选择图片"
    }))
}
