/*
 * Assembles the dialog's top bar from the title and close-button composables. It forwards initial
 * to the title and onDismiss to the close button.
 */
package com.tordabex.app.ui.change

import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * 弹窗顶部 title bar：标题 + 左侧关闭按钮，关闭按钮直接调 [onDismiss]。
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
internal fun ChangeItemDefTopBar(initial: EditableChangeItem?, onDismiss: () -> Unit) {
    TopAppBar(
        title = { ChangeItemDefTitle(initial) },
        navigationIcon = { ChangeItemDefCloseButton(onDismiss) },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
    )
}
