/*
 * Reads the Uri of a file handed in from another app.
 */
package com.tordabex.app.files

import android.content.Intent
import android.net.Uri
import androidx.core.content.IntentCompat

/** 从外部「打开方式 / 分享」传入的文件：取出要导入的 Uri。 */
object IncomingArchiveImport {
    fun extractUri(intent: Intent?): Uri? = when (intent?.action) {
        Intent.ACTION_VIEW -> intent.data
        // Share intents carry the Uri in EXTRA_STREAM; other actions and a null intent give null.
        Intent.ACTION_SEND -> IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)
        else -> null
    }
}
