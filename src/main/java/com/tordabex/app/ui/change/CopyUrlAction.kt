/*
 * No-argument action that puts the given URL on the clipboard as an annotated string.
 */
package com.tordabex.app.ui.change

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

private class CopyUrlAction(
    private val clipboard: ClipboardManager,
    private val url: String,
) : () -> Unit {
    override fun invoke() {
        clipboard.setText(AnnotatedString(url))
    }
}
