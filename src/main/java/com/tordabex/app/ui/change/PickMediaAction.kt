package com.tordabex.app.ui.change

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * 打开媒体选择器：剩余容量 1 用单选合同、>1 用多选合同；容量 <=0 直接不开。
 */
internal fun pickMediaAction(
    maxMedia: Int,
    slots: SnapshotStateList<ChangeImageSlot>,
    singlePicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    mediaRequest: PickVisualMediaRequest,
    multiPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
): () -> Unit = {
    val left = (maxMedia - slots.size).coerceAtLeast(0)
    if (left == 1) singlePicker.launch(mediaRequest) else if (left > 1) multiPicker.launch(mediaRequest)
}
