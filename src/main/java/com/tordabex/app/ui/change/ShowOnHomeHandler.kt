package com.tordabex.app.ui.change

import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateList

/** 首页显示开关：返回提示文案时弹出一次提示。 */
internal fun showOnHomeHandler(
    itemRows: SnapshotStateList<EditableChangeItem>,
    row: EditableChangeItem,
    context: Context,
): (Boolean) -> Unit = { checked ->
    val msg = trySetShowOnHome(itemRows, row, checked)
    if (msg != null) tip(context, msg)
}
