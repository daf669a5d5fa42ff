/*
 * The file library screen. It collects FilesViewModel.uiState and shows either the viewer for an
 * open file, a first-load spinner, or a scrolling list. The list holds recent files, browse and
 * sort chips, import and folder actions, other libraries and the current entries. Every action
 * goes to the view model. The screen itself owns only its dialog state and the list of other
 * libraries it loads from viewModel.store. Errors in state are shown once as snackbars and then
 * cleared, and imports go through the system document picker.
 */
package com.tordabex.app.ui.filemanager

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Article
import androidx.compose.material.icons.filled.AudioFile
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Slideshow
import androidx.compose.material.icons.filled.TableChart
import androidx.compose.material.icons.filled.VideoFile
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.tordabex.app.files.FileEntry
import com.tordabex.app.files.FileKind
import com.tordabex.app.files.FileLibrary
import com.tordabex.app.files.FileManagerStore
import com.tordabex.app.files.FilesSortMode
import com.tordabex.app.files.RecentFileView
import com.tordabex.app.ui.components.EmptyBox
import com.tordabex.app.ui.components.FlowChipGroup
import com.tordabex.app.ui.components.HapticFilterChip
import com.tordabex.app.ui.components.HapticIconButton
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.components.LoadingBox
import com.tordabex.app.ui.components.ModuleCard
import com.tordabex.app.ui.components.SectionTitle
import com.tordabex.app.ui.components.clickableWithHaptic
import com.tordabex.app.ui.theme.AppColors
import kotlinx.coroutines.launch

/** 学习资料：浏览当前目录或按类型浏览，导入、新建文件夹、删除；打开的文件由 [FileViewer] 显示。 */
@Composable
fun FilesScreen(viewModel: FilesViewModel, snackbarHostState: SnackbarHostState) {
    // Each new uiState recomposes the screen, and the branches below choose what to draw.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // If the picker is cancelled, it returns an empty list, which is ignored.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        if (uris.isNotEmpty()) viewModel.importFiles(context, uris)
    }
    // These flags use plain remember, so open dialogs do not survive a configuration change.
    var creatingFolder by remember { mutableStateOf(false) }
    var pendingDelete by remember { mutableStateOf<FileEntry?>(null) }
    var pendingDeleteLibrary by remember { mutableStateOf<FileLibrary?>(null) }

    // Runs once when the screen enters composition, so the sort chips start from the stored
    // setting.
    LaunchedEffect(Unit) { viewModel.syncFilesSortFromSettings() }
    val scope = rememberCoroutineScope()
    // clearError changes the key, and the restarted effect stops at the null check. A blank
    // message is cleared without being shown.
    LaunchedEffect(state.error) {
        val msg = state.error ?: return@LaunchedEffect
        // 在界面作用域里显示，清除 error 重启本 effect 时不会中断提示
        if (msg.isNotBlank()) scope.launch { snackbarHostState.showSnackbar(msg) }
        viewModel.clearError()
    }

    // The viewer takes over the whole screen. The early return also skips the remember for
    // otherLibraries, so that list is rebuilt and reloaded when the viewer closes.
    val openFile = state.openFile
    if (openFile != null) {
        FileViewer(openFile, viewModel)
        return
    }
    // The spinner appears only before a library is open; later loads keep the list on screen.
    if (state.loading && state.openLibrary == null) {
        LoadingBox()
        return
    }

    // In any browse mode other than DIRECTORY the screen is never at root, so recent files and
    // other libraries stay hidden.
    val atRoot = state.currentDir.isBlank() && state.browseDimension == FilesBrowseDimension.DIRECTORY
    // 本机的其他资料库（旧版导入的压缩包库）：可打开或删除
    var otherLibraries by remember { mutableStateOf(emptyList<FileLibrary>()) }
    // The list is rebuilt whenever the open library or its entries change, for example after an
    // import or a delete.
    LaunchedEffect(state.openLibrary, state.entries) {
        otherLibraries = viewModel.store.listLibraries().filter { it.id != state.openLibrary?.id }
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (atRoot && state.recentViews.isNotEmpty()) {
            item { SectionTitle("最近打开") }
            // Keys combine library and path, so the same path in two libraries stays distinct. The
            // list is capped at HOME_RECENT_PREVIEW rows.
            items(state.recentViews.take(FileManagerStore.HOME_RECENT_PREVIEW), key = { "recent:${it.libraryId}/${it.relativePath}" }) { item ->
                RecentRow(
                    item,
                    onContinue = { viewModel.openRecentContinue(item) },
                    onOpenFolder = { viewModel.openRecentDirectory(item) },
                )
            }
        }
        item {
            FlowChipGroup {
                // There is one chip per enum entry, in declaration order, and only the current
                // dimension is selected.
                FilesBrowseDimension.entries.forEach { d ->
                    HapticFilterChip(
                        selected = state.browseDimension == d,
                        onClick = { viewModel.setBrowseDimension(d) },
                        label = { Text(d.label) },
                    )
                }
            }
        }
        item {
            FlowChipGroup {
                // The three sort chips are fixed, and only the mode in state is shown as selected.
                listOf(
                    FilesSortMode.NEWEST_FIRST to "最新",
                    FilesSortMode.OLDEST_FIRST to "最早",
                    FilesSortMode.BY_NAME to "名称",
                ).forEach { (mode, label) ->
                    HapticFilterChip(
                        selected = state.filesSortMode == mode,
                        onClick = { viewModel.setFilesSortMode(mode) },
                        label = { Text(label) },
                    )
                }
            }
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                HapticTextButton(onClick = { picker.launch(arrayOf("*/*")) }, enabled = !state.importing) {
                    Text("导入文件")
                }
                if (state.browseDimension == FilesBrowseDimension.DIRECTORY) {
                    // The view model is asked on each recomposition whether a folder can be
                    // created here.
                    HapticTextButton(onClick = { creatingFolder = true }, enabled = viewModel.canCreateSubFolder()) {
                        Text("新建文件夹")
                    }
                }
                if (!atRoot) {
                    HapticTextButton(onClick = { viewModel.goToRoot() }) { Text("回到根目录") }
                }
            }
            // The progress bar shares the buttons' item and sits below them.
            if (state.importing) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        if (atRoot && otherLibraries.isNotEmpty()) {
            item { SectionTitle("其他资料库") }
            // The "lib:" prefix keeps these keys apart from the "recent:" keys in the same
            // LazyColumn.
            items(otherLibraries, key = { "lib:${it.id}" }) { lib ->
                ModuleCard(modifier = Modifier.fillMaxWidth().clickableWithHaptic { viewModel.openLibrary(lib) }) {
                    Row(modifier = Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.Folder, contentDescription = null, tint = AppColors.filesAccent)
                        Spacer(Modifier.width(12.dp))
                        Text("${lib.name}（${lib.fileCount}）", modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
                        HapticIconButton(onClick = { pendingDeleteLibrary = lib }) {
                            Icon(Icons.Filled.Delete, contentDescription = "删除资料库", tint = AppColors.muted)
                        }
                    }
                }
            }
        }
        // The empty hint appears below the header items, so the chips and actions stay usable.
        if (state.entries.isEmpty()) {
            item { EmptyBox("暂无文件，点「导入文件」添加") }
        }
        // Keys are relativePath values, so entries must not repeat a path; LazyColumn throws on
        // duplicate keys.
        items(state.entries, key = { it.relativePath }) { entry ->
            EntryRow(entry, onOpen = { viewModel.openEntry(entry) }, onDelete = { pendingDelete = entry })
        }
    }

    // The dialog is closed before createSubFolder runs, so it disappears whatever the result.
    if (creatingFolder) {
        NewFolderDialog(
            onDismiss = { creatingFolder = false },
            onCreate = { name ->
                creatingFolder = false
                viewModel.createSubFolder(name)
            },
        )
    }
    // Confirming a library delete asks the view model to delete it; the callback removes that
    // library from the local list without waiting for the next relist.
    pendingDeleteLibrary?.let { lib ->
        AlertDialog(
            onDismissRequest = { pendingDeleteLibrary = null },
            title = { Text("删除资料库「${lib.name}」？") },
            text = { Text("库内全部文件都会从本机删除") },
            confirmButton = {
                HapticTextButton(onClick = {
                    pendingDeleteLibrary = null
                    viewModel.deleteLibrary(lib.id) { otherLibraries = otherLibraries - lib }
                }) { Text("删除", color = AppColors.danger) }
            },
            dismissButton = { HapticTextButton(onClick = { pendingDeleteLibrary = null }) { Text("取消") } },
        )
    }
    // The warning text depends on the entry type: folders lose their contents, and files lose
    // their local copy and reading progress.
    pendingDelete?.let { entry ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            title = { Text("删除「${entry.name}」？") },
            text = { Text(if (entry.isDirectory) "文件夹及其中的全部文件都会删除" else "本机副本与阅读进度会一并删除") },
            confirmButton = {
                HapticTextButton(onClick = {
                    pendingDelete = null
                    viewModel.deleteEntry(entry)
                }) { Text("删除", color = AppColors.danger) }
            },
            dismissButton = { HapticTextButton(onClick = { pendingDelete = null }) { Text("取消") } },
        )
    }
}

@Composable
private fun RecentRow(item: RecentFileView, onContinue: () -> Unit, onOpenFolder: () -> Unit) {
    ModuleCard(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(kindIcon(item.kind), contentDescription = null, tint = AppColors.filesAccent)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(item.name, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The progress line appears only when a duration is known; 65000 of 3725000 ms
                // shows "1:05 / 1:02:05".
                if (item.durationMs > 0L) {
                    Text(
                        "${formatMs(item.progressMs)} / ${formatMs(item.durationMs)}",
                        style = MaterialTheme.typography.bodySmall,
                        color = AppColors.muted,
                    )
                }
            }
            HapticTextButton(onClick = onOpenFolder) { Text("所在文件夹") }
            HapticTextButton(onClick = onContinue) { Text("继续") }
        }
    }
}

@Composable
private fun EntryRow(entry: FileEntry, onOpen: () -> Unit, onDelete: () -> Unit) {
    // Tapping the card opens the entry; the delete icon inside handles its own click.
    ModuleCard(modifier = Modifier.fillMaxWidth().clickableWithHaptic(onClick = onOpen)) {
        Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(kindIcon(entry.kind), contentDescription = null, tint = AppColors.filesAccent, modifier = Modifier.size(28.dp))
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(entry.name, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // Folder counts are sorted by FileKind ordinal and joined with " · ". A null
                // summary or empty counts give the empty-folder text.
                val detail = when {
                    entry.isDirectory -> entry.folderSummary?.counts.orEmpty().entries
                        .sortedBy { it.key.ordinal }
                        .joinToString(" · ") { "${kindLabel(it.key)} ${it.value}" }
                        .ifBlank { "空文件夹" }
                    // This is checked after isDirectory, so only files show the missing-copy note.
                    entry.missingLocal -> "本机无此文件"
                    else -> formatSize(entry.sizeBytes)
                }
                Text(detail, style = MaterialTheme.typography.bodySmall, color = AppColors.muted)
            }
            HapticIconButton(onClick = onDelete) {
                Icon(Icons.Filled.Delete, contentDescription = "删除", tint = AppColors.muted)
            }
        }
    }
}

@Composable
private fun NewFolderDialog(onDismiss: () -> Unit, onCreate: (String) -> Unit) {
    // The name starts empty each time the dialog opens, because the dialog leaves composition when
    // it closes.
    var name by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("新建文件夹") },
        text = {
            OutlinedTextField(value = name, onValueChange = { name = it }, singleLine = true, label = { Text("名称") })
        },
        confirmButton = {
            HapticTextButton(onClick = { onCreate(name.trim()) }, enabled = name.isNotBlank()) { Text("创建") }
        },
        dismissButton = { HapticTextButton(onClick = onDismiss) { Text("取消") } },
    )
}

/**
 * The when is exhaustive, so every new FileKind value needs a branch here and in kindLabel.
 */
private fun kindIcon(kind: FileKind): ImageVector = when (kind) {
    FileKind.FOLDER -> Icons.Filled.Folder
    FileKind.VIDEO -> Icons.Filled.VideoFile
    FileKind.PDF -> Icons.Filled.PictureAsPdf
    FileKind.WORD -> Icons.Filled.Description
    FileKind.EXCEL -> Icons.Filled.TableChart
    FileKind.PPT -> Icons.Filled.Slideshow
    FileKind.TEXT -> Icons.Filled.Article
    FileKind.IMAGE -> Icons.Filled.Image
    FileKind.AUDIO -> Icons.Filled.AudioFile
    FileKind.OTHER -> Icons.Filled.InsertDriveFile
}

private fun kindLabel(kind: FileKind): String = when (kind) {
    FileKind.FOLDER -> "文件夹"
    FileKind.VIDEO -> "视频"
    FileKind.PDF -> "PDF"
    FileKind.WORD -> "Word"
    FileKind.EXCEL -> "Excel"
    FileKind.PPT -> "PPT"
    FileKind.TEXT -> "文本"
    FileKind.IMAGE -> "图片"
    FileKind.AUDIO -> "音频"
    FileKind.OTHER -> "其他"
}

/**
 * Binary units with inclusive thresholds: 1536 gives "1.5 KB" and 1048576 gives "1.0 MB". The
 * decimal separator follows the default locale.
 */
private fun formatSize(bytes: Long): String = when {
    bytes >= 1L shl 30 -> "%.1f GB".format(bytes / (1L shl 30).toDouble())
    bytes >= 1L shl 20 -> "%.1f MB".format(bytes / (1L shl 20).toDouble())
    bytes >= 1L shl 10 -> "%.1f KB".format(bytes / (1L shl 10).toDouble())
    else -> "$bytes B"
}

internal fun formatMs(ms: Long): String {
    // Negative values clamp to 0 and milliseconds are dropped: 59999 gives "0:59", 754000 gives
    // "12:34" and 3600000 gives "1:00:00".
    val s = ms.coerceAtLeast(0L) / 1000
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%d:%02d".format(s / 60, s % 60)
}
