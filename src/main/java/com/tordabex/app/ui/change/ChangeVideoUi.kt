/*
 * Turns a video reference into a still thumbnail or a player. loadVideoFrame maps a Uri or String
 * source to a cache key and checks VideoThumbCache for a stored frame or a recorded failure. Only
 * when neither exists does it decode a frame on the IO dispatcher and store the outcome back in
 * the cache. ChangeVideoThumbnail runs that loader inside produceState keyed on the source, so a
 * new source restarts the load, and draws a frame, a spinner or a text placeholder from the
 * resulting state. ChangeVideoPlayer parses the URL and hands playback to AppVideoPlayer.
 */
package com.tordabex.app.ui.change

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.tordabex.app.ui.components.AppVideoPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns null for a null or blank source, a source that is neither Uri nor String, a key already
 * marked failed, or a decode that throws or yields no frame.
 */
private suspend fun loadVideoFrame(context: Context, source: Any?): Bitmap? {
    if (source == null) return null
    // The key is the Uri's string form or the String itself, so a Uri and an equal string share
    // one cache entry.
    val cacheKey = when (source) {
        is Uri -> source.toString()
        is String -> source
        else -> return null
    }.takeIf { it.isNotBlank() } ?: return null

    // A cached hit returns on the caller's dispatcher without switching threads.
    VideoThumbCache.get(cacheKey)?.let { return it }
    // A recorded failure short-circuits, so a source that once failed is not decoded again.
    if (VideoThumbCache.isFailed(cacheKey)) return null

    return withContext(Dispatchers.IO) {
        // Checked again after the switch to IO, since another load for the same key may have
        // stored a frame in the meantime.
        VideoThumbCache.get(cacheKey)?.let { return@withContext it }
        val retriever = MediaMetadataRetriever()
        try {
            // Network URLs use the header-map overload with an empty map, content and file strings
            // are parsed to a Uri for the Context overload, and any other string is passed as a
            // plain path.
            when (source) {
                is Uri -> retriever.setDataSource(context, source)
                is String -> when {
                    source.startsWith("http://", ignoreCase = true) ||
                        source.startsWith("https://", ignoreCase = true) -> {
                        retriever.setDataSource(source, HashMap<String, String>())
                    }
                    source.startsWith("content://", ignoreCase = true) ||
                        source.startsWith("file://", ignoreCase = true) -> {
                        retriever.setDataSource(context, Uri.parse(source))
                    }
                    else -> retriever.setDataSource(source)
                }
                else -> return@withContext null
            }
            // Asks for the sync frame nearest time zero, then falls back to the retriever's
            // default frame if that gives null.
            val frame = retriever.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                ?: retriever.getFrameAtTime()
            if (frame != null) {
                VideoThumbCache.put(cacheKey, frame)
            } else {
                VideoThumbCache.markFailed(cacheKey)
            }
            frame
        } catch (_: Exception) {
            // Any exception from setDataSource or frame extraction is recorded as a failure for
            // this key.
            VideoThumbCache.markFailed(cacheKey)
            null
        } finally {
            // Runs on every path, including the early return inside try; runCatching keeps a
            // release error from replacing the result.
            runCatching { retriever.release() }
        }
    }
}

/** Shows the first frame of a video, with a loading indicator and an optional play badge. */
@Composable
fun ChangeVideoThumbnail(
    source: Any?,
    modifier: Modifier = Modifier,
    playIconSize: Dp = 28.dp,
    contentScale: ContentScale = ContentScale.Crop,
    showPlayBadge: Boolean = true
) {
    val context = LocalContext.current
    // The initial loading flag is true for a non-null source, so the very first composition shows
    // the spinner rather than the placeholder.
    val state by produceState(initialValue = ChangeVideoThumbState(loading = source != null, frame = null), source) {
        if (source == null) {
            value = ChangeVideoThumbState(loading = false, frame = null)
            return@produceState
        }
        // The state object outlives key changes, so this reset stops the previous source's bitmap
        // from showing while the new one decodes.
        value = ChangeVideoThumbState(loading = true, frame = null)
        val bitmap = loadVideoFrame(context, source)
        // A failed decode leaves frame null with loading false, which selects the text placeholder
        // below.
        value = ChangeVideoThumbState(loading = false, frame = bitmap)
    }

    Box(
        modifier = modifier.background(Color(0xFF1C1F26)),
        contentAlignment = Alignment.Center
    ) {
        val frame = state.frame
        if (frame != null) {
            Image(
                bitmap = frame.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = contentScale
            )
        } else if (state.loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                color = Color.White.copy(alpha = 0.85f),
                strokeWidth = 2.dp
            )
        } else {
            Text(
                text = "视频",
                color = Color.White.copy(alpha = 0.7f),
                style = MaterialTheme.typography.labelMedium
            )
        }
        // The badge only appears over a real frame; its circle is 10 dp wider than the icon, e.g.
        // 38 dp for the default 28 dp.
        if (showPlayBadge && frame != null) {
            Box(
                modifier = Modifier
                    .size(playIconSize + 10.dp)
                    .clip(CircleShape)
                    .background(Color.Black.copy(alpha = 0.45f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.PlayArrow,
                    contentDescription = "视频",
                    modifier = Modifier.size(playIconSize),
                    tint = Color.White
                )
            }
        }
    }
}

/** Plays the video at [url]. */
@Composable
fun ChangeVideoPlayer(
    url: String,
    modifier: Modifier = Modifier,
    autoPlay: Boolean = true
) {
    val uri = Uri.parse(url)
    // The background comes before the clip, so the black fill covers the full bounds while the
    // player content is clipped to the medium shape.
    AppVideoPlayer(
        uri = uri,
        modifier = modifier
            .background(Color.Black)
            .clip(MaterialTheme.shapes.medium),
        autoPlay = autoPlay
    )
}
