/*
 * Extracts slide text from the target file with PptxTextExtractor; a null result or any thrown
 * exception becomes a failed Result.
 */
package com.tordabex.app.ui.filemanager

import com.tordabex.app.files.PptxTextExtractor
import java.io.File
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.readPptText(target: OpenFileTarget): Result<List<String>> {
    return runCatching {
        PptxTextExtractor.extract(File(target.absolutePath)) ?: error("无法读取该 PPT 文稿")
    }
}
