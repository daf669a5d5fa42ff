/*
 * Suspends while WecomQrHelper loads the QR image at qrUrl, returning whatever Bitmap or null it
 * yields.
 */
package com.tordabex.app.ui.settings

import android.content.Context
import android.graphics.Bitmap
import com.tordabex.app.share.WecomQrHelper

internal suspend fun loadQrBitmap(
    context: Context,
    qrUrl: String,
): Bitmap? {
    return WecomQrHelper.loadBitmap(context, qrUrl)
}
