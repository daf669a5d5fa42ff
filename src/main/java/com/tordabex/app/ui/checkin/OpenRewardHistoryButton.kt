/*
 * A composable haptic text button that is given an OpenRewardHistoryAction, so pressing it opens
 * reward history through the view model.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.tordabex.app.ui.components.HapticTextButton

internal class OpenRewardHistoryButton(
    private val viewModel: CheckinViewModel
) {
    @Composable
    operator fun invoke() {
        HapticTextButton(OpenRewardHistoryAction(viewModel = this.viewModel)) {
            Text("历史")
        }
    }

}
