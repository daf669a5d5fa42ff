/*
 * Runs the supplied loader on the target's absolute path and turns any thrown exception into a
 * failed Result.
 */
package com.tordabex.app.ui.filemanager

import java.io.File
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.readOfficeText(
    load: (File) -> String,
    target: OpenFileTarget
): Result<String> {
    return runCatching { load(File(target.absolutePath)) }
}
