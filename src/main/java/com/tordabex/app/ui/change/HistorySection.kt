/*
 * Shows the share-history error message with a retry button below it. The button's click handler
 * is a RetryAction that holds the same loading, error and history state objects this section was
 * given, so a retry writes its results back into the state shown here.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.ChangeTrackShareItem
import com.tordabex.app.ui.components.HapticTextButton

/**
 * onListShares takes a completion callback that receives a list of share items and a nullable
 * message.
 */
internal class HistorySection(
    private val onListShares: ((List<ChangeTrackShareItem>, String?) -> Unit) -> Unit,
    private val historyErrorState: androidx.compose.runtime.MutableState<String?>,
    private val historyLoadingState: androidx.compose.runtime.MutableState<Boolean>,
    private val shareHistoryState: androidx.compose.runtime.MutableState<List<ChangeTrackShareItem>>,
    private val accent: Color
) {
    @Composable
    fun androidx.compose.foundation.layout.ColumnScope.Content() {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The Text is always composed; when the error is null it shows an empty string instead
            // of being removed.
            Text(
                text = historyErrorState.value.orEmpty(),
                color = androidx.compose.material3.MaterialTheme.colorScheme.error,
                style = androidx.compose.material3.MaterialTheme.typography.bodySmall
            )
            HapticTextButton(
                onClick = remember(onListShares) {
                    RetryAction(
                        onListShares,
                        historyLoadingState,
                        historyErrorState,
                        shareHistoryState
                    )
                }
            ) { with(RetryLabel(accent)) { Content() } }
        }
    }
}
