/*
 * Works like CoverPickerOpener: each call launches the image-only photo picker through the given
 * launcher, which gets the chosen Uri or null if nothing is picked.
 */
package com.tordabex.app.ui.change

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

class CoverPickerOpenerInner(private val coverPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>) : () -> Unit {
    override fun invoke() {
        coverPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}
