/*
 * Turns an image picker launcher into a no-argument function; each call opens the system photo
 * picker limited to images, and the launcher's callback gets the picked Uri or null.
 */
package com.tordabex.app.ui.change

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

class CoverPickerOpener(private val coverPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>) : () -> Unit {
    override fun invoke() {
        coverPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}
