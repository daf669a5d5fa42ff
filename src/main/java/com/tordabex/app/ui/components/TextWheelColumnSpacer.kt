/*
 * Emits an empty row exactly itemHeight tall, ignoring the index it is given, so padding rows in a
 * text wheel match the height of its option rows.
 */
package com.tordabex.app.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

internal class TextWheelColumnSpacer(
    private val itemHeight: Dp
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        Spacer(Modifier.height(itemHeight))
    }
}
