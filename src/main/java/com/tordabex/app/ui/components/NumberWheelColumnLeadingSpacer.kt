/*
 * Emits an empty row exactly one itemHeight tall, whatever index it is given, so it takes the same
 * space as a number row.
 */
package com.tordabex.app.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

internal class NumberWheelColumnLeadingSpacer(
    private val itemHeight: Dp
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        Spacer(Modifier.height(itemHeight))
    }
}
