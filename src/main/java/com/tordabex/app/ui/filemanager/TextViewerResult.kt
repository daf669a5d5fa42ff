/*
 * Reads the target's local file as text, capturing failures in a Result.
 */
package com.tordabex.app.ui.filemanager

import java.io.File

internal fun textViewerResult(target: OpenFileTarget): Result<String> {
    return runCatching { readLocalTextFile(File(target.absolutePath)) }
}
