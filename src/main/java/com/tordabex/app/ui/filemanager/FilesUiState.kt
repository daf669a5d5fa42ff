package com.tordabex.app.ui.filemanager

import com.tordabex.app.files.FileEntry
import com.tordabex.app.files.FileLibrary
import com.tordabex.app.files.FilesSortMode
import com.tordabex.app.files.RecentFileView

/** 文件管家 UI 状态 */
data class FilesUiState(
    val loading: Boolean = false,
    val importing: Boolean = false,
    val error: String? = null,
    /** 当前打开的文件库，未打开时为 null */
    val openLibrary: FileLibrary? = null,
    val currentDir: String = "",
    val browseDimension: FilesBrowseDimension = FilesBrowseDimension.DIRECTORY,
    val entries: List<FileEntry> = emptyList(),
    /** 「最近打开」记录 */
    val recentViews: List<RecentFileView> = emptyList(),
    val filesSortMode: FilesSortMode = FilesSortMode.NEWEST_FIRST,
    val openFile: OpenFileTarget? = null,
    /** 为 true 时请求退出文件管家模块 */
    val shouldExitModule: Boolean = false,
)
