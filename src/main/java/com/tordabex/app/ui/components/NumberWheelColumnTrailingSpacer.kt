/*
 * Emits an empty row one itemHeight tall, ignoring the index it receives, so it matches the height
 * of each number row in the wheel.
 */
package com.tordabex.app.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

internal class NumberWheelColumnTrailingSpacer(
    private val itemHeight: Dp
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        Spacer(Modifier.height(itemHeight))
    }
}
