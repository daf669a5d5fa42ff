package com.tordabex.app.ui.checkin

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.RewardInstance

internal class RewardInstanceItem(
    private val items: List<RewardInstance>,
    private val viewModel: CheckinViewModel,
    private val showMsg: (String) -> Unit,
    private val extendInstanceState: MutableState<RewardInstance?>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The instance is captured per row, so each card's actions act on its own id.
        val instance = items[index]
        // Redeem (use) passes only the id and forwards the view model's message to showMsg; extend
        // is remembered per instance and stores it in extendInstanceState.
        RewardInstanceCard(
            instance = instance,
            onRedeem = UseRewardInstanceAction(viewModel, instance, showMsg),
            onExtend = remember(instance) { ExtendInstanceAction(instance, extendInstanceState) },
            modifier = Modifier.padding(bottom = 8.dp)
        )
    }
}
