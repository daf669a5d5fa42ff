/*
 * Formats chart values by showing the label of the nearest known point.
 */
package com.tordabex.app.ui.change

import com.patrykandpatrick.vico.core.chart.values.ChartValues
import com.patrykandpatrick.vico.core.formatter.ValueFormatter
import kotlin.math.abs

/** 返回与数值最接近的点的标签；没有标签时直接显示数值。 */
internal class TrendPointValueLabelFormatter(
    private val valueLabels: List<Pair<Float, String>>,
) : ValueFormatter {

    /**
     * For example, with labels at 1 and 3 and a value of 1.8, the label at 1 wins (0.8 < 1.2), and
     * on a tie the earlier list entry wins.
     */
    override fun formatValue(value: Float, chartValues: ChartValues): CharSequence {
        if (valueLabels.isEmpty()) return value.toString()
        return valueLabels.minBy { abs(it.first - value) }.second
    }
}
