/*
 * Forwards each emitted index to onIndexChange only when it lies within options; with three
 * options, 3 or -1 is ignored.
 */
package com.tordabex.app.ui.components

import kotlinx.coroutines.flow.FlowCollector

internal class TextWheelColumnIndexFlow(
    private val options: List<String>,
    private val onIndexChange: (Int) -> Unit
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (value in options.indices) onIndexChange(value)
    }
}
