/*
 * Shows the cover-image part of a change settings column: an 88 dp preview tile, a pick-or-change
 * button and, when a cover exists, a clear button. Picking goes to the caller's photo-picker
 * launcher, limited to images, and the picked result is handled wherever that launcher was
 * registered. Clearing calls onUpdateCover with two nulls and a callback. The three MutableStates
 * belong to the caller and are read and written here, so the tile, the buttons and the error text
 * stay in step.
 */
package com.tordabex.app.ui.change

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import com.tordabex.app.data.model.ChangeTrack
import com.tordabex.app.ui.components.clickableWithHaptic
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.theme.AppColors

@Composable
internal fun ColumnScope.CoverSectionContent(
    coverUploadingState: MutableState<Boolean>,
    coverPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    accent: Color,
    context: Context,
    coverPreviewUrlState: MutableState<String?>,
    track: ChangeTrack,
    onUpdateCover: (String?, String?, (String?) -> Unit) -> Unit,
    settingsErrorState: MutableState<String?>
) {
    // These delegated vars write straight into the caller's MutableStates, so every assignment
    // below also recomposes whoever else reads those states.
    var coverUploading by coverUploadingState
    var coverPreviewUrl by coverPreviewUrlState
    var settingsError by settingsErrorState
    Text("封面图片", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
    Text(
        "未设置时，事项列表仍展示最新记录中的图片",
        modifier = Modifier.padding(top = 4.dp),
        style = MaterialTheme.typography.bodySmall,
        color = AppColors.muted
    )
    Spacer(modifier = Modifier.height(12.dp))
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The tile can be tapped as well as the button, and both are disabled while coverUploading
        // is true, so a second pick cannot start during an upload or a clear.
        Box(
            modifier = Modifier
                .size(88.dp)
                .clip(MaterialTheme.shapes.medium)
                .background(
                    MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)
                )
                .clickableWithHaptic(
                    enabled = !coverUploading,
                    onClick = {
                        coverPicker.launch(
                            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                        )
                    }
                ),
            contentAlignment = Alignment.Center
        ) {
            // Branch order matters: uploading wins over the preview, so the spinner shows even
            // when a preview URL is set.
            when {
                coverUploading -> {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        strokeWidth = 2.dp,
                        color = accent
                    )
                }
                // isNullOrBlank treats an empty or whitespace-only URL like null, so such a value
                // shows the "选择" placeholder instead of a failed image load.
                !coverPreviewUrl.isNullOrBlank() -> {
                    SubcomposeAsyncImage(
                        model = ImageRequest.Builder(context)
                            .data(coverPreviewUrl)
                            .crossfade(true)
                            .build(),
                        contentDescription = "封面",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }
                else -> {
                    Text(
                        "选择",
                        style = MaterialTheme.typography.bodyMedium,
                        color = AppColors.muted
                    )
                }
            }
        }
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The label checks only the local preview URL, not track.coverMediaId, so a track with
            // a saved cover but no preview URL shows "选择封面".
            HapticTextButton(
                enabled = !coverUploading,
                onClick = {
                    coverPicker.launch(
                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    )
                }
            ) { Text(if (coverPreviewUrl.isNullOrBlank()) "选择封面" else "更换封面") }
            // The clear button appears if either a local preview or a stored cover id exists. For
            // example, with a null preview and coverMediaId "abc", it still shows so the saved
            // cover can be removed.
            if (!coverPreviewUrl.isNullOrBlank() || !track.coverMediaId.isNullOrBlank()) {
                // The stale error is cleared and coverUploading is set before calling
                // onUpdateCover, so all three controls are disabled for the whole request. The
                // preview is dropped right after the call without waiting for the callback, so
                // even when an error comes back the tile falls back to the placeholder.
                HapticTextButton(
                    enabled = !coverUploading,
                    onClick = {
                        settingsError = null
                        coverUploading = true
                        onUpdateCover(
                            null,
                            null,
                            { err ->
                                coverUploading = false
                                // The callback's value replaces the error outright, so a null
                                // result leaves no error shown.
                                settingsError = err
                            }
                        )
                        coverPreviewUrl = null
                    }
                ) { Text("清除封面") }
            }
        }
    }
}
