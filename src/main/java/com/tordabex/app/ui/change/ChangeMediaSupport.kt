package com.tordabex.app.ui.change

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.Job

/** Drops a media slot; an upload still running for it is cancelled. */
internal fun removeSlot(slots: SnapshotStateList<ChangeImageSlot>, uploadJobs: SnapshotStateMap<String, Job>, slot: ChangeImageSlot) {
    if (slot is ChangeImageSlot.Uploading) uploadJobs.remove(slot.clientKey)?.cancel()
    slots.remove(slot)
}

/** Picks an expiry unit; the value is kept within the new unit's range. */
internal class ExpireChipClick(
    private val unit: String,
    private val expireUnit: MutableState<String>,
    private val expireValue: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        expireUnit.value = unit
        expireValue.floatValue = expireValue.floatValue.coerceIn(expireValueRange(unit))
    }
}

@Composable
internal fun RowScope.shareButtonContent(accent: Color, sharingMoments: MutableState<Boolean>) {
    Text(if (sharingMoments.value) "正在准备…" else "分享到朋友圈", color = accent)
}

@Composable
internal fun RowScope.editButtonContent(accent: Color) {
    Text("编辑", color = accent)
}
