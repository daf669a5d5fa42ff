/*
 * A lazy-list item that draws the reward-rules header with an icon, padding and an extra
 * explanatory line. Its content holds a button that opens reward management.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class RewardRulesSection(
    private val viewModel: CheckinViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val icon = Icons.Default.WorkspacePremium
        CheckinHomeSectionHeader(
            "奖励规则",
            icon,
            Modifier.padding(top = 4.dp, bottom = 8.dp),
            "指定打卡项达标后自动发放奖励；停用后不再发放，已发放奖励不受影响"
        ) {
            // The button is built again on each recomposition and invoked at once; its action
            // calls viewModel.openRewardManage.
            OpenRewardManageButton(viewModel = viewModel)()
        }
    }

}
