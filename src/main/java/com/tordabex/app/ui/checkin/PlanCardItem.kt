package com.tordabex.app.ui.checkin

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.CheckinItem

/**
 * Renders one plan card per index. Tapping the card does nothing; the detail action stores this
 * model's item in detailItemState, and the action button checks in or undoes.
 */
internal class PlanCardItem(
    private val items: List<CheckinPlanCardModel>,
    private val detailItemState: MutableState<CheckinItem?>,
    private val viewModel: CheckinViewModel,
    private val showMsg: (String) -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val model = items[index]
        // onDetail is remembered per model, so the same lambda is reused until the item at this
        // index changes.
        CheckinPlanCard(
            model = model,
            compact = false,
            onClick = {},
            onDetail = remember(model) { SetDetailItemAction(model, detailItemState) },
            onToggle = ToggleCheckinAction(viewModel, model, showMsg),
            modifier = Modifier.padding(bottom = 8.dp)
        )
    }
}
