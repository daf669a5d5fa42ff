/*
 * Renders one page of a record's image pager: a video player when any of the item's URLs is a
 * video, otherwise an image that can be zoomed and panned. The page index picks the item and keys
 * originalShownPages, which switches the page from preview to original. The shared scale and
 * offset states feed a graphics layer block.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import com.tordabex.app.data.media.ChangeMediaUploader

@OptIn(ExperimentalFoundationApi::class)
internal class ChangeTimelineImageViewerPage(
    private val record: ChangeGalleryRecord,
    private val imagePagerState: PagerState,
    private val originalShownPages: SnapshotStateMap<Int, Boolean>,
    private val scale: MutableFloatState,
    private val offsetX: MutableFloatState,
    private val offsetY: MutableFloatState
) {
    @Composable
    public operator fun invoke(pagerScope: PagerScope, index: Int) {
        val item = record.images[index]
        // Checks originalUrl, then previewUrl, then smallUrl (null becomes empty) and keeps the
        // first one isVideoUrlOrPath accepts, so a video original wins even if the preview is a
        // still image.
        val videoUrl =
            listOf(item.originalUrl, item.previewUrl, item.smallUrl.orEmpty()).firstOrNull { ChangeMediaUploader.isVideoUrlOrPath(it) }
        if (videoUrl != null) {
            // The last argument is true only for the page the pager currently shows.
            ChangeVideoPlayer(
                videoUrl,
                Modifier
                    .fillMaxSize()
                    .padding(horizontal = 12.dp)
                    .padding(vertical = 8.dp),
                index == imagePagerState.currentPage
            )
            // Returning here keeps video pages out of the image loading and zoom layer below.
            return
        }
        // A missing map entry is not true, so every page starts on its preview until it is marked.
        val displayUrl = if (originalShownPages[index] == true) item.originalUrl else item.previewUrl
        // A fallback must be non-blank and differ from displayUrl. Original mode tries preview,
        // then small; preview mode tries small, then original. For example, preview mode with a
        // blank smallUrl falls back to originalUrl.
        val fallbackUrl = if (originalShownPages[index] == true) item.previewUrl.takeIf { !it.isNullOrBlank() && it != displayUrl } ?: item.smallUrl?.takeIf { !it.isNullOrBlank() && it != displayUrl }
        else item.smallUrl?.takeIf { !it.isNullOrBlank() && it != displayUrl } ?: item.originalUrl.takeIf { !it.isNullOrBlank() && it != displayUrl }
        // Rebuilt only when the index or pager state changes; scale and offsets go in as state
        // holders rather than current values.
        val layerBlock = remember(index, imagePagerState) {
            ChangeImageGraphicsLayerBlock(index, imagePagerState, scale, offsetX, offsetY)
        }
        // If fallbackUrl is null, the error slot draws nothing.
        SubcomposeAsyncImage(
            model = ImageRequest.Builder(LocalContext.current).data(displayUrl).crossfade(true).build(),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 12.dp)
                .padding(vertical = 8.dp)
                .graphicsLayer(layerBlock),
            loading = { CircularProgressIndicator() },
            // When the displayed image fails to load, show another available copy of it instead
            error = {
                if (fallbackUrl != null) {
                    AsyncImage(
                        model = fallbackUrl,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit
                    )
                }
            },
            contentScale = ContentScale.Fit
        )
    }
}
