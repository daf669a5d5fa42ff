package com.tordabex.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Row content for a retry button: a single text label with no icon.
 */
object `ComposableSingletons$CommonKt` {
    @Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
    internal val `lambda-1`: @Composable (RowScope) -> Unit = { it: RowScope -> Text("重试") }
}
