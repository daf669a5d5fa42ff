/*
 * Fetches recent file views from the store, passing 200 to listRecentViews.
 */
package com.tordabex.app.ui.filemanager

import com.tordabex.app.files.RecentFileView

internal suspend fun FilesViewModel.recentFileViewsWork(): List<RecentFileView> {
    return store.listRecentViews(200)
}
