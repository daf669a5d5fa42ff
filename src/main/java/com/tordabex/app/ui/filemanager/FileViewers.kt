/*
 * Shows an opened file over the whole screen according to its FileKind. Text, Word and Excel
 * become selectable text, PPT becomes a list of slide cards, PDF pages are rendered to bitmaps,
 * images can be zoomed and panned, and audio and video play and resume. Reading and rendering
 * switch to Dispatchers.IO inside produceState or LaunchedEffect, and each result comes back as a
 * Result, so a failure shows as an EmptyBox message. Playback starts from viewModel.getProgressMs
 * and reports position and duration back through saveProgressMs. readLocalTextFile decodes strict
 * UTF-8 and falls back to GB18030.
 */
package com.tordabex.app.ui.filemanager

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import coil.compose.AsyncImage
import com.tordabex.app.files.FileKind
import com.tordabex.app.ui.components.AppVideoPlayer
import com.tordabex.app.ui.components.EmptyBox
import com.tordabex.app.ui.components.HapticIconButton
import com.tordabex.app.ui.components.LoadingBox
import com.tordabex.app.ui.theme.AppColors
import java.io.File
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** 打开的文件：文本与 Office 显示文字，PPT 每页一张卡片，PDF 逐页渲染，图片可双指缩放，音视频播放并续播。 */
@Composable
internal fun FileViewer(target: OpenFileTarget, viewModel: FilesViewModel) {
    // The start position is read once per target, so a progress saved while viewing does not move
    // it on recomposition.
    val startMs = remember(target) { viewModel.getProgressMs(target.libraryId, target.relativePath) }
    // save takes position first and is passed to AppVideoPlayer as it is. AudioPlayerBody calls
    // back with duration first, which is why the arguments are swapped in the AUDIO branch.
    val save: (Long, Long) -> Unit = { positionMs, durationMs ->
        viewModel.saveProgressMs(target.libraryId, target.relativePath, positionMs, durationMs)
    }
    when (target.kind) {
        // Each load lambda switches to IO itself, because TextBody runs it inside produceState on
        // the composition's dispatcher.
        FileKind.TEXT -> TextBody(target) { withContext(Dispatchers.IO) { textViewerResult(target) } }
        FileKind.WORD -> TextBody(target) { withContext(Dispatchers.IO) { readOfficeText(WordFileReader, target) } }
        // Excel text gets a monospace font and horizontal scrolling, so columns line up and long
        // rows do not wrap.
        FileKind.EXCEL -> TextBody(target, monospace = true) {
            withContext(Dispatchers.IO) { readOfficeText(ExcelReaderLambda, target) }
        }
        FileKind.PPT -> PptBody(target)
        FileKind.PDF -> PdfBody(target)
        FileKind.IMAGE -> ImageBody(target)
        FileKind.AUDIO -> AudioPlayerBody(target, startMs) { durationMs, positionMs -> save(positionMs, durationMs) }
        // The player gets a 16:9 slot, full width and centred on a black full-screen box.
        FileKind.VIDEO -> Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
            AppVideoPlayer(
                uri = Uri.fromFile(File(target.absolutePath)),
                modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f),
                onSaveProgress = save,
                startPositionMs = startMs,
            )
        }
        // Folders and unknown types only get a message, never a preview.
        FileKind.FOLDER, FileKind.OTHER -> EmptyBox("暂不支持预览该类型文件")
    }
}

@Composable
private fun TextBody(target: OpenFileTarget, monospace: Boolean = false, load: suspend () -> Result<String>) {
    // The state starts as null and restarts whenever target changes; null means the file is still
    // loading.
    val result by produceState<Result<String>?>(null, target) { value = load() }
    // The early return works because the composable returns Unit, the same type as LoadingBox.
    val r = result ?: return LoadingBox()
    // If the error message is null or blank, a generic message is shown instead.
    val text = r.getOrElse { e -> return EmptyBox(e.message?.takeIf { it.isNotBlank() } ?: "无法读取该文件") }
    SelectionContainer {
        Text(
            text.ifBlank { "（空文件）" },
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .then(if (monospace) Modifier.horizontalScroll(rememberScrollState()) else Modifier)
                .padding(16.dp),
            style = MaterialTheme.typography.bodyLarge,
            fontFamily = if (monospace) FontFamily.Monospace else null,
            color = AppColors.textPrimary,
        )
    }
}

@Composable
private fun PptBody(target: OpenFileTarget) {
    val result by produceState<Result<List<String>>?>(null, target) {
        value = withContext(Dispatchers.IO) { readPptText(target) }
    }
    val r = result ?: return LoadingBox()
    val list = r.getOrElse { e -> return EmptyBox(e.message?.takeIf { it.isNotBlank() } ?: "无法读取该 PPT 文稿") }
    // The list is wrapped in a state holder for PptSlideItemContent. It is remembered by list, so
    // a new read replaces it.
    val slides = remember(list) { mutableStateOf(list) }
    val item = remember(slides) { PptSlideItemContent(AppColors.filesAccent, slides) }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Items are addressed by index, and each one is drawn by the remembered item lambda.
        items(list.size) { index -> item(this, index) }
    }
}

@Composable
private fun PdfBody(target: OpenFileTarget) {
    // All three states are keyed on target, so opening another file starts again from empty, not
    // failed and not loaded.
    val pages = remember(target) { mutableStateOf<List<Bitmap>>(emptyList()) }
    val failure = remember(target) { mutableStateOf<String?>(null) }
    val loaded = remember(target) { mutableStateOf(false) }
    LaunchedEffect(target) {
        // On failure the pages stay empty. loaded is set in both cases, after the result has been
        // applied.
        withContext(Dispatchers.IO) { renderPdfPages(target) }
            .onSuccess { pages.value = it }
            .onFailure { failure.value = it.message?.takeIf { m -> m.isNotBlank() } ?: "无法打开该 PDF" }
        loaded.value = true
    }
    // The effect is keyed on the pages state holder, which changes only with target, not on each
    // new bitmap list.
    DisposableEffect(pages) { PdfBitmapsDisposableEffect(pages) }
    when {
        // The error is checked first. A successful render with zero pages shows an empty list.
        failure.value != null -> EmptyBox(failure.value.orEmpty())
        !loaded.value -> LoadingBox()
        else -> LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(pages.value.size) { index -> PdfPageItem(pages, index) }
        }
    }
}

@Composable
private fun ImageBody(target: OpenFileTarget) {
    // Zoom and pan reset to identity for each new target.
    val scale = remember(target) { mutableFloatStateOf(1f) }
    val offsetX = remember(target) { mutableFloatStateOf(0f) }
    val offsetY = remember(target) { mutableFloatStateOf(0f) }
    // The handler writes into these three states. The graphicsLayer block reads them while
    // drawing, so gestures redraw the layer without recomposing.
    val onGesture = remember(target) { ImageViewerGestureHandler(scale, offsetX, offsetY) }
    AsyncImage(
        model = File(target.absolutePath),
        contentDescription = target.name,
        modifier = Modifier.fillMaxSize()
            .pointerInput(target) { detectTransformGestures(onGesture = onGesture) }
            .graphicsLayer {
                scaleX = scale.floatValue
                scaleY = scale.floatValue
                translationX = offsetX.floatValue
                translationY = offsetY.floatValue
            },
    )
}

@Composable
private fun AudioPlayerBody(target: OpenFileTarget, startPositionMs: Long, onSaveProgress: (durationMs: Long, positionMs: Long) -> Unit) {
    val context = LocalContext.current
    // A new player is built for each target. The seek is issued before prepare, so playback starts
    // at the saved position.
    val player = remember(target) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(Uri.fromFile(File(target.absolutePath))))
            // Zero means there is no saved progress, so no seek is made.
            if (startPositionMs > 0L) seekTo(startPositionMs)
            prepare()
        }
    }
    val playing = remember(target) { mutableStateOf(false) }
    val duration = remember(target) { mutableLongStateOf(0L) }
    // The position starts at the saved value, so the slider shows it before playback begins.
    val position = remember(target) { mutableLongStateOf(startPositionMs) }
    DisposableEffect(player) {
        // The listener keeps playing and duration in step with the player. The effect's dispose
        // result is built from the same player, listener, callback and duration.
        val listener = AudioPlayerListener(playing, player, duration)
        player.addListener(listener)
        AudioPlayerDisposableEffect(player, listener, onSaveProgress, duration)
    }
    // This restarts whenever playing flips. While playing, it polls the position every 500 ms; on
    // pause the loop ends and the position stays frozen.
    LaunchedEffect(player, playing.value) {
        while (playing.value) {
            // The position is clamped at 0, so a negative value never reaches the slider or the
            // time text.
            position.longValue = player.currentPosition.coerceAtLeast(0L)
            delay(500)
        }
    }
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(target.name, style = MaterialTheme.typography.titleMedium, color = AppColors.textPrimary)
        val total = duration.longValue
        // The slider fraction is the position over the duration: 30000 of 120000 ms gives 0.25. An
        // unknown duration of 0 gives 0 and disables the slider.
        Slider(
            value = if (total > 0L) (position.longValue.toFloat() / total).coerceIn(0f, 1f) else 0f,
            onValueChange = { f ->
                position.longValue = (f * total).toLong()
                player.seekTo(position.longValue)
            },
            onValueChangeFinished = {
                audioPlayerBodyReportProgress(onSaveProgress, player, duration, player.currentPosition.coerceAtLeast(0L))
            },
            enabled = total > 0L,
        )
        // The left side shows the current position and the right side the total, both formatted by
        // formatMs.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(formatMs(position.longValue), color = AppColors.muted)
            Text(formatMs(total), color = AppColors.muted)
        }
        // The decision uses player.isPlaying directly, not the playing state, so a listener update
        // that lags behind cannot flip the wrong way.
        HapticIconButton(onClick = {
            if (player.isPlaying) {
                player.pause()
                // Progress is reported only on pause and at the end of a drag, not when playback
                // starts.
                audioPlayerBodyReportProgress(onSaveProgress, player, duration, player.currentPosition.coerceAtLeast(0L))
            } else {
                player.play()
            }
        }) {
            Icon(
                if (playing.value) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                contentDescription = if (playing.value) "暂停" else "播放",
                tint = AppColors.filesAccent,
            )
        }
    }
}

/** 读取本机文本文件：UTF-8（去 BOM），不是合法 UTF-8 时按 GB18030 读。 */
internal fun readLocalTextFile(file: File): String {
    // The whole file is read into memory before decoding.
    val bytes = file.readBytes()
    return try {
        // REPORT makes malformed bytes throw instead of turning into U+FFFD, and the throw is what
        // triggers the GB18030 fallback.
        Charsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
            .decode(ByteBuffer.wrap(bytes)).toString().removePrefix("\uFEFF")
    } catch (e: CharacterCodingException) {
        // String(bytes, charset) replaces bytes it cannot decode instead of throwing, so this
        // branch always returns. A BOM is stripped only on the UTF-8 path.
        String(bytes, Charset.forName("GB18030"))
    }
}

/** 上报播放进度；时长未就绪时取播放器当前的时长。 */
internal fun audioPlayerBodyReportProgress(
    onSaveProgress: (durationMs: Long, positionMs: Long) -> Unit,
    player: ExoPlayer,
    duration: MutableLongState,
    positionMs: Long,
) {
    // The duration state is 0 until it is known. Before the player is ready, its duration is a
    // negative unset value, which is clamped to 0. For example, a state of 0 and a player
    // reporting 180000 send 180000.
    val durationMs = duration.longValue.takeIf { it > 0L } ?: player.duration.coerceAtLeast(0L)
    onSaveProgress(durationMs, positionMs)
}
