/*
 * Label for the note field, marked as required in help mode and as optional otherwise.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun NoteLabelText(isHelpMode: Boolean) {
    Text(if (isHelpMode) "帮助内容 *" else "备注（可选）")
}
