/*
 * Hands the QR bitmap and context straight to WecomQrHelper.copyToClipboard, which does the
 * copying.
 */
package com.tordabex.app.ui.settings

import android.content.Context
import android.graphics.Bitmap
import com.tordabex.app.share.WecomQrHelper

internal fun copyQrToClipboard(
    context: Context,
    bitmap: Bitmap,
) {
    WecomQrHelper.copyToClipboard(context, bitmap)
}
