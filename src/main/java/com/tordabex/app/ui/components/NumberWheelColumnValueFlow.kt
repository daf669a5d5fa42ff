/*
 * Treats each emitted number as an index into values and forwards the value found there; indices
 * outside values are silently dropped.
 */
package com.tordabex.app.ui.components

import kotlinx.coroutines.flow.FlowCollector

internal class NumberWheelColumnValueFlow(
    private val values: List<Int>,
    private val onValueChange: (Int) -> Unit
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        values.getOrNull(value)?.let(onValueChange)
    }
}
