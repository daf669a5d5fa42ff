package com.tordabex.app.ui.components

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.runtime.Composable

/**
 * Supplies the default Material 3 drag handle for the bottom sheet.
 */
object `ComposableSingletons$HalfScreenSheetKt` {
    @Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
    internal val `lambda-1`: @Composable () -> Unit = { BottomSheetDefaults.DragHandle() }
}
