/*
 * Imports each URI in turn into the open library's current directory, or into the default
 * library's root when none is open, and counts failures instead of stopping; if no library is open
 * afterward, the target is opened.
 */
package com.tordabex.app.ui.filemanager

import android.content.Context
import android.net.Uri

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update

import kotlin.jvm.internal.Ref

internal suspend fun FilesViewModel.importBatchWork(
    batch: List<Uri>,
    context: Context,
    failCount: Ref.IntRef,
    lastError: Ref.ObjectRef<String?>,
) {
    var lib = _uiState.value.openLibrary
    var dir = _uiState.value.currentDir
    // Without an open library, imports go to the root of the default library.
    if (lib == null) {
        lib = ensureDefaultRootLibrary()
        dir = ""
    }
    val targetLib = lib
    val targetDir = dir
    batch.forEach { uri ->
        try {
            importSingleUriOnIo(context, targetLib, targetDir, uri)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A null or blank message sets lastError to null, clearing an earlier one.
            failCount.element++
            lastError.element = e.message?.takeIf { msg -> msg.isNotBlank() }
        }
    }
    if (_uiState.value.openLibrary == null) {
        val dimension = FilesBrowseDimension.DIRECTORY
        val entries = try {
            loadCloudEntries(targetLib.id, targetDir, dimension)
        } catch (e: Exception) {
            emptyList()
        }
        _uiState.update {
            it.copy(
                openLibrary = targetLib,
                currentDir = targetDir,
                browseDimension = dimension,
                entries = entries,
            )
        }
    }
}
