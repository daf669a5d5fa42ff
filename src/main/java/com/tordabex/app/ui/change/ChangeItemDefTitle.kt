/*
 * Chooses the top bar title text based on whether an item is passed in.
 */
package com.tordabex.app.ui.change

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/** 顶部栏标题文案：添加记录项 / 编辑记录项。 */
@Composable
internal fun ChangeItemDefTitle(initial: EditableChangeItem?) {
    // A null initial means adding a new item, and any non-null value means editing one.
    Text(if (initial == null) "添加记录项" else "编辑记录项", fontWeight = FontWeight.SemiBold)
}
