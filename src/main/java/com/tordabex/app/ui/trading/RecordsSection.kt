/*
 * Draws the trade-records section header with an add button whose click sets the shared
 * showAddRecord flag to true.
 */
package com.tordabex.app.ui.trading

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.components.SectionTitle

internal class RecordsSection(
    private val showAddRecord: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        SectionTitle(
            title = "交易记录",
            action = {
                HapticTextButton(onClick = remember { { showAddRecord.value = true } }) {
                    Text("添加")
                }
            }
        )
    }

}
