/*
 * A slot is either an existing media item with an optional URL or an upload.
 */
package com.tordabex.app.ui.change

import android.net.Uri

/**
 * Being sealed, a `when` over slots must handle both Existing and Uploading.
 */
internal sealed class ChangeImageSlot {
    data class Existing(
        val mediaId: String,
        val url: String?,
    ) : ChangeImageSlot()

    data class Uploading(
        val clientKey: String,
        val uri: Uri,
    ) : ChangeImageSlot()
}
