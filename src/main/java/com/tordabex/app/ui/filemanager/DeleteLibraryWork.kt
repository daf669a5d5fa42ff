/*
 * Deletes a library by id from the catalog, then from the store.
 */
package com.tordabex.app.ui.filemanager

internal suspend fun FilesViewModel.deleteLibraryWork(id: String) {
    catalog.deleteLibrary(id)
    store.deleteLibrary(id)
}
