/*
 * Wraps centeredIndex(listState) as a no-argument function for re-reading the text wheel's
 * centered index.
 */
package com.tordabex.app.ui.components

import androidx.compose.foundation.lazy.LazyListState

internal class TextWheelColumnCenteredIndex(
    private val listState: LazyListState
) : () -> Int {
    override fun invoke(): Int = centeredIndex(listState)
}
