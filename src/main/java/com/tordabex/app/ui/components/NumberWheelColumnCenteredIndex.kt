/*
 * Wraps centeredIndex(listState) as a no-argument function, so callers can re-read the number
 * wheel's centered index on demand.
 */
package com.tordabex.app.ui.components

import androidx.compose.foundation.lazy.LazyListState

internal class NumberWheelColumnCenteredIndex(
    private val listState: LazyListState
) : () -> Int {
    override fun invoke(): Int = centeredIndex(listState)
}
