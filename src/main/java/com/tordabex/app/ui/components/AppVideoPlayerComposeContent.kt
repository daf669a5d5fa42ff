/*
 * Builds the fullscreen video screen: a black box filling the screen that hosts VideoPlayerChrome,
 * plus a system back handler. The chrome gets plain snapshots of the state holders for drawing.
 * Its callbacks are built by helper factories from those same holders, so input goes out through
 * the callbacks into shared state and comes back on the next recomposition. The coroutine scope
 * and the save-progress callback are only forwarded to handlers.
 */
package com.tordabex.app.ui.components

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope

/**
 * Fullscreen player content. It takes state holders rather than values, so
 * each composition reads the current values and recomposes when they change. The handlers below receive
 * these same holders.
 */
@Composable
internal fun AppVideoPlayerComposeContent(
    fullscreen: MutableState<Boolean>,
    controlsVisible: MutableState<Boolean>,
    surfaceReady: MutableState<Boolean>,
    activity: Activity?,
    player: ExoPlayer,
    playing: MutableState<Boolean>,
    position: MutableLongState,
    duration: MutableLongState,
    slider: MutableFloatState,
    userSeeking: MutableState<Boolean>,
    fullscreenPortrait: MutableState<Boolean>,
    onSaveProgress: ((Long, Long) -> Unit)?,
    scope: CoroutineScope,
) {
        // Registered before the box so system back presses are caught while this content is
        // composed. The callback comes from fullscreenBackHandler and is rebuilt on each
        // recomposition, since it is not remembered.
        BackHandler(
            onBack = fullscreenBackHandler(
                fullscreen = fullscreen,
                controlsVisible = controlsVisible,
                surfaceReady = surfaceReady,
                activity = activity,
            ),
        )

        // The black background fills the whole screen behind the chrome, and children anchor at
        // the top-start corner.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = Alignment.TopStart,
        ) {
            // Reading .value, .longValue and .floatValue here subscribes this composition to each
            // holder, so any change redraws the chrome with fresh values. Only the controls toggle
            // is wrapped in remember and keeps one instance across recompositions; the other
            // handler factories run again every time. showInlineFullscreen is fixed to true here.
            // Entering and leaving fullscreen use separate handlers, and the exit one also
            // receives the player, position, slider, portrait flag and scope.
            VideoPlayerChrome(
                player = player,
                isPlaying = playing.value,
                positionMs = position.longValue,
                durationMs = duration.longValue,
                sliderFraction = slider.floatValue,
                isSeeking = userSeeking.value,
                controlsVisible = controlsVisible.value,
                showInlineFullscreen = true,
                fullscreenPortrait = fullscreenPortrait.value,
                isSurfaceReady = surfaceReady.value,
                onControlsVisibilityToggle = remember { ToggleControlsAction(controlsVisible) },
                onPlayPause = chromePlaybackHandler(
                    player = player,
                    controlsVisible = controlsVisible,
                    position = position,
                    slider = slider,
                    onSaveProgress = onSaveProgress,
                    duration = duration,
                ),
                onSeekChange = seekChangeHandler(
                    player = player,
                    onSaveProgress = onSaveProgress,
                    userSeeking = userSeeking,
                    slider = slider,
                    controlsVisible = controlsVisible,
                    duration = duration,
                    position = position,
                ),
                onFullscreen = chromeFullscreenHandler(
                    fullscreen = fullscreen,
                    controlsVisible = controlsVisible,
                    surfaceReady = surfaceReady,
                    activity = activity,
                ),
                onFullscreenExit = fullscreenExitHandler(
                    scope = scope,
                    fullscreen = fullscreen,
                    controlsVisible = controlsVisible,
                    fullscreenPortrait = fullscreenPortrait,
                    activity = activity,
                    player = player,
                    position = position,
                    slider = slider,
                ),
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
