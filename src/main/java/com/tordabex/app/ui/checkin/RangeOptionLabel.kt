/*
 * Fills a chip's composable label slot with the given range option's label text.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.tordabex.app.domain.CheckinStats

internal class RangeOptionLabel(
    private val option: CheckinStats.DetailRange,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(option.label)
    }
}
