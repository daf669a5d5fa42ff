/*
 * Predicate true for FileNodeDto items whose directory flag is false.
 */
package com.tordabex.app.ui.filemanager

import com.tordabex.app.data.model.FileNodeDto

internal object NonDirectoryDtoFilter : (FileNodeDto) -> Boolean {
    override fun invoke(it: FileNodeDto) = !it.directory
}
