/*
 * Picks the dialog button text from the fetching flag, showing a fetching label while it is true
 * and a save label otherwise.
 */
package com.tordabex.app.ui.trading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class UpdateRecentPriceDialogButtonLabel(
    private val fetching: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
                    Text(
                        text = if (fetching.value) "获取中…" else "保存",
                    )
    }
}
