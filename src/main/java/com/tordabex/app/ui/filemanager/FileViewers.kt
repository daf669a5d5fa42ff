package com.tordabex.app.ui.filemanager

import androidx.compose.runtime.MutableLongState
import androidx.media3.exoplayer.ExoPlayer
import java.io.File
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction

/** 读取本机文本文件：UTF-8（去 BOM），不是合法 UTF-8 时按 GB18030 读。 */
internal fun readLocalTextFile(file: File): String {
    val bytes = file.readBytes()
    return try {
        Charsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
            .decode(ByteBuffer.wrap(bytes)).toString().removePrefix("\uFEFF")
    } catch (e: CharacterCodingException) {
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
    val durationMs = duration.longValue.takeIf { it > 0L } ?: player.duration.coerceAtLeast(0L)
    onSaveProgress(durationMs, positionMs)
}
