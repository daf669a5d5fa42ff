/*
 * Callback that builds the item's full share URL with buildShareUrl from the context and its share
 * path, then puts it on the Compose clipboard.
 */
package com.tordabex.app.ui.change

import android.content.Context
import androidx.compose.ui.text.AnnotatedString
import com.tordabex.app.data.model.ChangeTrackShareItem

internal class CopyShareLinkAction(
    private val clipboard: androidx.compose.ui.platform.ClipboardManager,
    private val item: ChangeTrackShareItem,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        clipboard.setText(AnnotatedString(buildShareUrl(context, item.sharePath)))
    }
}
