/*
 * Chip label rendering the group's name, limited to one line however long the name is.
 */
package com.tordabex.app.ui.trading

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.tordabex.app.data.model.TradingGroup

@Composable
internal fun TradingGroupChipLabel(
    group: TradingGroup
) {
    Text(text = group.name, maxLines = 1)
}
