/*
 * Shows a second image loaded from fallbackUrl inside the error slot of an enclosing
 * SubcomposeAsyncImage, so a failed primary load can still display another source. The fallback
 * request cross-fades in, fills the slot with Fit scaling and shows EditRecordImageLoading while
 * it loads.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageScope
import coil.request.ImageRequest

@Composable
internal fun SubcomposeAsyncImageScope.ChangeImageErrorFallback(
    fallbackUrl: String?,
    error: AsyncImagePainter.State.Error,
) {
    // A null or blank URL renders nothing, leaving the error slot empty.
    if (fallbackUrl.isNullOrBlank()) return
    val context = LocalContext.current
    val fallbackModel = ImageRequest.Builder(context)
        .data(fallbackUrl)
        .crossfade(true)
        .build()
    SubcomposeAsyncImage(
        model = fallbackModel,
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Fit,
        loading = { EditRecordImageLoading() },
    )
}
