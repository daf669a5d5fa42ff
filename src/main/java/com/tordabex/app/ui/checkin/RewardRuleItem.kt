/*
 * Renders one read-only reward rule card per list index, naming the linked check-in item found in
 * allItems by the rule's linked id.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.data.model.RewardRule

internal class RewardRuleItem(
    private val items: List<RewardRule>,
    private val allItems: List<CheckinItem>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val rule = items[index]
        // Linear search where the first match wins if ids repeat; with no match the card gets a
        // null name.
        val item = allItems.firstOrNull { it.id == rule.linkedItemId }
        RewardRuleCard(
            rule = rule,
            linkedItemName = item?.name,
            modifier = Modifier.padding(bottom = 8.dp),
            readOnly = true
        )
    }
}
