package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState

/** 进入“编辑记录项”的点击动作：记下索引并打开记录项 sheet。 */
fun changeItemEditAction(
    index: Int,
    editingIndex: MutableState<Int?>,
    showItemSheet: MutableState<Boolean>,
): () -> Unit = {
    editingIndex.value = index
    showItemSheet.value = true
}
