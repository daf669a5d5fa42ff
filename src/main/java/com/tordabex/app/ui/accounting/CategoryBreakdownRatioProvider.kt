/*
 * Turns an item's percentage ratio into a 0..1 fraction, so 45 gives 0.45 and 150 clamps to 1.
 */
package com.tordabex.app.ui.accounting

import com.tordabex.app.data.model.CategoryBreakdownItem

internal class CategoryBreakdownRatioProvider(private val item: CategoryBreakdownItem) : () -> Float {
    override fun invoke(): Float = (item.ratio.toFloat() / 100f).coerceIn(0f, 1f)
}
