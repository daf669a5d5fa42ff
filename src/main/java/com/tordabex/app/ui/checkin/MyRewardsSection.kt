/*
 * A lazy-list item that draws the rewards section header with a gift icon, plus a button that
 * opens reward history.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class MyRewardsSection(
    private val viewModel: CheckinViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val icon = Icons.Default.CardGiftcard
        CheckinHomeSectionHeader(
            "我的奖励",
            icon,
            Modifier.padding(top = 4.dp, bottom = 8.dp)
        ) {
            // The button object is built again on each recomposition and invoked at once, so it
            // composes inside the header's content lambda.
            OpenRewardHistoryButton(viewModel = viewModel)()
        }
    }

}
