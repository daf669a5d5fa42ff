/*
 * Draws the full-width save button at the bottom of the check-in item editor. The editor's form
 * state holders, the item being edited (null when none) and the create/update/message callbacks
 * all pass through unchanged into CheckinItemEditorSaveAction, which becomes the click handler.
 * The saving flag drives both whether the button is enabled and which label
 * CheckinItemEditorSaveButtonLabel shows.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.data.model.CreateCheckinItemRequest
import com.tordabex.app.data.model.UpdateCheckinItemRequest
import com.tordabex.app.ui.components.HapticButton

internal class CheckinItemEditorSaveButtonContent(
    private val saving: Boolean,
    private val accent: Color,
    private val name: androidx.compose.runtime.MutableState<String>,
    private val onMessage: (String) -> Unit,
    private val executionCount: androidx.compose.runtime.MutableState<String>,
    private val scheduleType: androidx.compose.runtime.MutableState<String>,
    private val selectedDays: androidx.compose.runtime.MutableState<Set<Int>>,
    private val intervalDays: androidx.compose.runtime.MutableState<String>,
    private val startDate: androidx.compose.runtime.MutableState<String>,
    private val allowedMissCount: androidx.compose.runtime.MutableState<String>,
    private val allowedMissPeriod: androidx.compose.runtime.MutableState<String>,
    private val availableTime: androidx.compose.runtime.MutableState<String>,
    private val planStartTime: androidx.compose.runtime.MutableState<String>,
    private val description: androidx.compose.runtime.MutableState<String>,
    private val item: CheckinItem?,
    private val onCreate: (CreateCheckinItemRequest) -> Unit,
    private val onUpdate: (String, UpdateCheckinItemRequest) -> Unit,
    private val formError: androidx.compose.runtime.MutableState<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        HapticButton(
            onClick = CheckinItemEditorSaveAction(saving, onMessage, item, onCreate, onUpdate, name, formError, executionCount, scheduleType, selectedDays, intervalDays, startDate, allowedMissCount, allowedMissPeriod, availableTime, planStartTime, description),
            modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 16.dp, vertical = 12.dp),
            enabled = !saving && name.value.isNotBlank(),
            colors = ButtonDefaults.buttonColors(containerColor = accent),
            content = CheckinItemEditorSaveButtonLabel(saving)
        )
    }
}
