package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState

/** 新增记录项：清空编辑索引并打开记录项 sheet。 */
fun clearEditingAction(
    editingIndex: MutableState<Int?>,
    showItemSheet: MutableState<Boolean>,
): () -> Unit = {
    editingIndex.value = null
    showItemSheet.value = true
}
