package com.tordabex.app.ui.change

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.Job

/** 删除缩略图：移除该槽位。 */
internal fun removeSlotAction(
    slot: ChangeImageSlot,
    slots: SnapshotStateList<ChangeImageSlot>,
    uploadJobs: SnapshotStateMap<String, Job>,
): () -> Unit = { removeSlot(slots = slots, uploadJobs = uploadJobs, slot = slot) }
