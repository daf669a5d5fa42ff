package com.tordabex.app.ui.components

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Plays [uri] inline with its own controls; the fullscreen button lays the player over the whole
 * window. [onSaveProgress] receives (position, duration) in ms on pause, seek, end and release.
 */
@Composable
fun AppVideoPlayer(
    uri: Uri,
    modifier: Modifier = Modifier,
    autoPlay: Boolean = true,
    onSaveProgress: ((Long, Long) -> Unit)? = null,
) {
    val context = LocalContext.current
    val activity = remember(context) { context.findActivity() }
    val scope = rememberCoroutineScope()
    val player = remember(uri) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(uri))
            playWhenReady = autoPlay
            prepare()
        }
    }
    val playing = remember { mutableStateOf(false) }
    val position = remember { mutableLongStateOf(0L) }
    val duration = remember { mutableLongStateOf(0L) }
    val slider = remember { mutableFloatStateOf(0f) }
    val userSeeking = remember { mutableStateOf(false) }
    val controlsVisible = remember { mutableStateOf(true) }
    val fullscreen = remember { mutableStateOf(false) }
    val fullscreenPortrait = remember { mutableStateOf(false) }
    // True while the fullscreen overlay is attached and holds the video surface.
    val surfaceReady = remember { mutableStateOf(false) }
    val videoWidth = remember { mutableStateOf(0) }
    val videoHeight = remember { mutableStateOf(0) }

    DisposableEffect(player) {
        val listener = PlayerListener(
            playing, player, onSaveProgress, duration, videoWidth, videoHeight,
            controlsVisible, position, slider,
        )
        player.addListener(listener)
        PlayerDisposableEffect(player, listener, onSaveProgress, duration)
    }
    DisposableEffect(activity) { OrientationRestoreEffect(activity) }

    // Position and slider follow the player while it plays, except during a drag.
    LaunchedEffect(player, playing.value) {
        while (playing.value) {
            if (!userSeeking.value) {
                val pos = player.currentPosition.coerceAtLeast(0L)
                setPosition(position, pos)
                val d = readDuration(duration)
                if (d > 0L) setSlider(slider, (pos.toFloat() / d).coerceIn(0f, 1f))
            }
            delay(500)
        }
    }

    DisposableEffect(fullscreen.value) {
        val decor = activity?.window?.decorView as? ViewGroup
        if (fullscreen.value && decor != null) {
            val composeView = ComposeView(decor.context)
            composeView.setContent {
                AppVideoPlayerComposeContent(
                    fullscreen, controlsVisible, surfaceReady, activity, player, playing, position,
                    duration, slider, userSeeking, fullscreenPortrait, onSaveProgress, scope,
                )
            }
            decor.addView(
                composeView,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
            )
            surfaceReady.value = true
            ComposeViewDisposableEffectResult(decor, composeView)
        } else {
            surfaceReady.value = false
            EmptyDisposableEffectResult
        }
    }

    VideoPlayerChrome(
        player = player,
        isPlaying = playing.value,
        positionMs = position.longValue,
        durationMs = duration.longValue,
        sliderFraction = slider.floatValue,
        isSeeking = userSeeking.value,
        controlsVisible = controlsVisible.value,
        showInlineFullscreen = false,
        fullscreenPortrait = fullscreenPortrait.value,
        // The inline view gives the surface up while the overlay holds it.
        isSurfaceReady = !surfaceReady.value,
        onControlsVisibilityToggle = remember { ToggleControlsAction(controlsVisible) },
        onPlayPause = chromePlaybackHandler(player, controlsVisible, position, slider, onSaveProgress, duration),
        onSeekChange = seekChangeHandler(player, onSaveProgress, userSeeking, slider, controlsVisible, duration, position),
        onFullscreen = ToggleFullscreenAction(
            scope, fullscreen, controlsVisible, fullscreenPortrait, activity, player, position, slider,
        ),
        onFullscreenExit = {},
        modifier = modifier,
    )
}

/**
 * The video surface with its controls over it; a tap on the video shows or hides them. With
 * [showInlineFullscreen] (the fullscreen overlay) a "退出全屏" button sits at the top.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
internal fun VideoPlayerChrome(
    player: ExoPlayer,
    isPlaying: Boolean,
    positionMs: Long,
    durationMs: Long,
    sliderFraction: Float,
    isSeeking: Boolean,
    controlsVisible: Boolean,
    showInlineFullscreen: Boolean,
    fullscreenPortrait: Boolean,
    isSurfaceReady: Boolean,
    onControlsVisibilityToggle: () -> Unit,
    onPlayPause: () -> Unit,
    onSeekChange: (Float, Boolean) -> Unit,
    onFullscreen: () -> Unit,
    onFullscreenExit: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier.clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null,
            onClick = onControlsVisibilityToggle,
        ),
    ) {
        AndroidView(
            factory = { PlayerView(it).apply { useController = false } },
            update = { it.player = if (isSurfaceReady) player else null },
            onRelease = ReleasePlayerView,
            modifier = Modifier.fillMaxSize(),
        )
        if (controlsVisible) {
            if (showInlineFullscreen) {
                TextButton(
                    onClick = onFullscreenExit,
                    modifier = Modifier.align(Alignment.TopStart).statusBarsPadding(),
                    content = ExitFullscreenButtonContent,
                )
            }
            IconButton(onClick = onPlayPause, modifier = Modifier.align(Alignment.Center).size(56.dp)) {
                Icon(
                    imageVector = if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                    contentDescription = if (isPlaying) "暂停" else "播放",
                    modifier = Modifier.size(40.dp),
                    tint = Color.White,
                )
            }
            Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(Color.Black.copy(alpha = 0.35f))
                    .padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // While dragging, the time shows where the drag would seek to.
                val shownMs = if (isSeeking) (sliderFraction * durationMs).toLong() else positionMs
                Text(formatPlayerTime(shownMs), color = Color.White, fontSize = 12.sp)
                Slider(
                    value = sliderFraction,
                    onValueChange = { onSeekChange(it, false) },
                    onValueChangeFinished = { onSeekChange(sliderFraction, true) },
                    modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                )
                Text(formatPlayerTime(durationMs), color = Color.White, fontSize = 12.sp)
                IconButton(onClick = onFullscreen) {
                    Icon(
                        imageVector = if (showInlineFullscreen) Icons.Default.FullscreenExit else Icons.Default.Fullscreen,
                        contentDescription = if (showInlineFullscreen) "退出全屏" else "全屏",
                        tint = Color.White,
                    )
                }
            }
        }
    }
}

/** m:ss, or h:mm:ss from one hour on. */
private fun formatPlayerTime(ms: Long): String {
    val total = ms.coerceAtLeast(0L) / 1000
    val h = total / 3600
    val m = total % 3600 / 60
    val s = total % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}

private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

// Handlers handed to the chrome; each is one of the actions of this folder.
internal fun fullscreenBackHandler(
    fullscreen: MutableState<Boolean>,
    controlsVisible: MutableState<Boolean>,
    surfaceReady: MutableState<Boolean>,
    activity: Activity?,
): () -> Unit = ExitFullscreenCallback(fullscreen, controlsVisible, surfaceReady, activity)

internal fun chromeFullscreenHandler(
    fullscreen: MutableState<Boolean>,
    controlsVisible: MutableState<Boolean>,
    surfaceReady: MutableState<Boolean>,
    activity: Activity?,
): () -> Unit = ExitFullscreenButtonCallback(fullscreen, controlsVisible, surfaceReady, activity)

internal fun chromePlaybackHandler(
    player: ExoPlayer,
    controlsVisible: MutableState<Boolean>,
    position: MutableLongState,
    slider: MutableFloatState,
    onSaveProgress: ((Long, Long) -> Unit)?,
    duration: MutableLongState,
): () -> Unit = TogglePlayPauseAction(player, controlsVisible, position, slider, onSaveProgress, duration)

internal fun seekChangeHandler(
    player: ExoPlayer,
    onSaveProgress: ((Long, Long) -> Unit)?,
    userSeeking: MutableState<Boolean>,
    slider: MutableFloatState,
    controlsVisible: MutableState<Boolean>,
    duration: MutableLongState,
    position: MutableLongState,
): (Float, Boolean) -> Unit =
    SeekChangeAction(player, onSaveProgress, userSeeking, slider, controlsVisible, duration, position)

internal fun fullscreenExitHandler(
    scope: CoroutineScope,
    fullscreen: MutableState<Boolean>,
    controlsVisible: MutableState<Boolean>,
    fullscreenPortrait: MutableState<Boolean>,
    activity: Activity?,
    player: ExoPlayer,
    position: MutableLongState,
    slider: MutableFloatState,
): () -> Unit = ToggleFullscreenAction(scope, fullscreen, controlsVisible, fullscreenPortrait, activity, player, position, slider)

// State steps the actions and the listener share.
internal fun setPlaying(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setControlsVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun isControlsVisible(state: MutableState<Boolean>): Boolean = state.value
internal fun setUserSeeking(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setDuration(state: MutableLongState, value: Long) { state.longValue = value }
internal fun readDuration(state: MutableLongState): Long = state.longValue
internal fun setPosition(state: MutableLongState, value: Long) { state.longValue = value }
internal fun setSlider(state: MutableFloatState, value: Float) { state.floatValue = value }
internal fun readSlider(state: MutableFloatState): Float = state.floatValue
internal fun setVideoWidth(state: MutableState<Int>, value: Int) { state.value = value }
internal fun setVideoHeight(state: MutableState<Int>, value: Int) { state.value = value }

internal fun syncVideoSize(player: ExoPlayer, width: MutableState<Int>, height: MutableState<Int>) {
    val size = player.videoSize
    if (size.width > 0 && size.height > 0) {
        width.value = size.width
        height.value = size.height
    }
}

/** Hands (position, duration) to [onSaveProgress]; the duration is the larger known one. */
internal fun reportProgress(
    player: ExoPlayer,
    onSaveProgress: ((Long, Long) -> Unit)?,
    durationState: MutableLongState,
    position: Long,
) {
    onSaveProgress?.invoke(position, player.duration.coerceAtLeast(readDuration(durationState)).coerceAtLeast(0L))
}

/** Pauses (saving progress) or plays; an ended video starts over. Controls stay shown. */
internal fun togglePlayPause(
    player: ExoPlayer,
    controlsVisibleState: MutableState<Boolean>,
    positionState: MutableLongState,
    sliderState: MutableFloatState,
    onSaveProgress: ((Long, Long) -> Unit)?,
    durationState: MutableLongState,
) {
    if (player.isPlaying) {
        player.pause()
        reportProgress(player, onSaveProgress, durationState, player.currentPosition.coerceAtLeast(0L))
    } else {
        if (player.playbackState == androidx.media3.common.Player.STATE_ENDED) {
            player.seekTo(0L)
            setPosition(positionState, 0L)
            setSlider(sliderState, 0f)
        }
        player.play()
    }
    setControlsVisible(controlsVisibleState, true)
}

/**
 * Enters fullscreen, turning the screen to the video's orientation (portrait when it is taller
 * than wide), or leaves it. Position and slider are taken from the player at the switch.
 */
@Suppress("UNUSED_PARAMETER")
internal fun toggleFullscreenOrientation(
    scope: CoroutineScope,
    fullscreenState: MutableState<Boolean>,
    controlsVisibleState: MutableState<Boolean>,
    fullscreenPortraitState: MutableState<Boolean>,
    activity: Activity?,
    player: ExoPlayer,
    positionState: MutableLongState,
    sliderState: MutableFloatState,
) {
    val pos = player.currentPosition.coerceAtLeast(0L)
    setPosition(positionState, pos)
    val d = player.duration
    if (d > 0L) setSlider(sliderState, (pos.toFloat() / d).coerceIn(0f, 1f))
    setControlsVisible(controlsVisibleState, true)
    if (fullscreenState.value) {
        fullscreenState.value = false
        restoreOrientation(activity)
    } else {
        val size = player.videoSize
        fullscreenPortraitState.value = size.height > size.width
        activity?.requestedOrientation = if (fullscreenPortraitState.value) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        fullscreenState.value = true
    }
}

/** Leaves fullscreen at once: the inline view takes the surface back and the screen turns back. */
internal fun exitFullscreen(
    fullscreenState: MutableState<Boolean>,
    controlsVisibleState: MutableState<Boolean>,
    surfaceReadyState: MutableState<Boolean>,
    activity: Activity?,
) {
    fullscreenState.value = false
    surfaceReadyState.value = false
    setControlsVisible(controlsVisibleState, true)
    restoreOrientation(activity)
}

internal fun restoreOrientation(activity: Activity?) {
    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
}
