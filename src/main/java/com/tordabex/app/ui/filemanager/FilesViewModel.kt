/*
 * Drives the file manager screen from one FilesUiState flow, centred on a default root library
 * that is found or created in both the cloud catalog and the local FileManagerStore. At start,
 * reload copies local libraries to an empty cloud catalog and then opens the default root.
 * Browsing lists nodes from catalog.listNodes, merges them with local subtree nodes where needed,
 * and sorts them by the sort mode saved in SettingsStore. Imports copy each picked Uri into a
 * cache work file, treat it as an archive or a plain file, write it into the local store, and then
 * upsert the resulting nodes to the catalog. rootLock makes the migration and every default-root
 * lookup run one at a time; most actions launch on viewModelScope, do store and catalog work on
 * Dispatchers.IO, and put failures into uiState.error.
 */
package com.tordabex.app.ui.filemanager

import android.app.Application
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.tordabex.app.data.AuthStore
import com.tordabex.app.data.FileCatalogRepository
import com.tordabex.app.data.SettingsStore
import com.tordabex.app.data.model.BatchFileNodeItem
import com.tordabex.app.data.model.CreateFileLibraryRequest
import com.tordabex.app.data.model.CreateFileNodeRequest
import com.tordabex.app.data.model.FileLibraryDto
import com.tordabex.app.data.model.FileNodeDto
import com.tordabex.app.data.model.UpdateFileLibraryRequest
import com.tordabex.app.files.FileEntry
import com.tordabex.app.files.FileKind
import com.tordabex.app.files.FileLibrary
import com.tordabex.app.files.FileManagerStore
import com.tordabex.app.files.FileNameSort
import com.tordabex.app.files.FilesSortMode
import com.tordabex.app.files.FolderContentSummary
import com.tordabex.app.files.LocalTreeNode
import com.tordabex.app.files.RecentFileView
import com.tordabex.app.files.detectFileKind
import com.tordabex.app.files.isArchiveFileName
import com.tordabex.app.files.isImportableFileName
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.time.Instant
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * AndroidViewModel so the stores can be built from the application context, which outlives any
 * single screen.
 */
class FilesViewModel(app: Application) : AndroidViewModel(app) {

    private val authStore = AuthStore(app.applicationContext)
    /**
     * Local library tree for the signed-in user; every local path here is relative to a library
     * id.
     */
    internal val store = FileManagerStore.forCurrentUser(app.applicationContext)
    /**
     * Cloud mirror of the same libraries and nodes; most writes go to the store first and then to
     * this catalog.
     */
    internal val catalog = FileCatalogRepository(app.applicationContext)
    private val settings = SettingsStore(app.applicationContext)

    // Held by the first sign-in's upload and by each look for the default root.
    private val rootLock = Mutex()

    /**
     * The initial sort mode comes from settings, so the first list built in reload is already in
     * the saved order.
     */
    internal val _uiState = MutableStateFlow(
        FilesUiState(filesSortMode = FilesSortMode.fromStorage(settings.getFilesSortMode())),
    )
    val uiState: StateFlow<FilesUiState> = _uiState

    /**
     * Loading starts as soon as the ViewModel is created, without waiting for the screen to ask.
     */
    init {
        reload()
    }

    /**
     * openDefaultRoot launches its own coroutine, so the loading=false update below runs without
     * waiting for it. openDefaultRootInternal clears loading again when it finishes. This catch
     * therefore covers only the migration step.
     */
    fun reload() {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, error = null) }
            try {
                // The home screen's first frame opens the root too (closeLibrary): the first sign-in's
                // upload runs before either looks for the default root.
                rootLock.withLock {
                    withContext(Dispatchers.IO) {
                        migrateLocalIfNeeded()
                    }
                }
                openDefaultRoot(resetDir = true)
                _uiState.update { it.copy(loading = false, error = null) }
            } catch (ex: Exception) {
                _uiState.update {
                    it.copy(
                        loading = false,
                        error = ex.message?.takeIf { msg -> msg.isNotBlank() } ?: "",
                    )
                }
            }
        }
    }

    /**
     * One-shot flag: navigateUp sets it at the top level, and the screen calls this after it acts
     * on the request so the exit does not fire twice.
     */
    fun consumeExitModuleRequest() {
        _uiState.update { it.copy(shouldExitModule = false) }
    }

    /** 进入/刷新默认根目录 */
    fun openDefaultRoot(resetDir: Boolean) {
        // With resetDir false, openDefaultRootInternal keeps the current directory and browse
        // dimension when the default root is already open.
        viewModelScope.launch {
            try {
                openDefaultRootInternal(resetDir)
            } catch (ex: Exception) {
                _uiState.update { it.copy(error = ex.message?.takeIf { m -> m.isNotBlank() } ?: "") }
            }
        }
    }

    /**
     * Opens the default root first when nothing is open, so that createSubFolderInternal's default
     * library parameter can resolve; an empty parent means the library's top level.
     */
    fun createRootFolder(name: String) {
        viewModelScope.launch {
            try {
                if (_uiState.value.openLibrary == null) {
                    openDefaultRootInternal(resetDir = true)
                }
                createSubFolderInternal(name = name, parent = "")
            } catch (ex: Exception) {
                _uiState.update { it.copy(error = ex.message?.takeIf { m -> m.isNotBlank() } ?: "") }
            }
        }
    }

    /**
     * Library and directory are read before launching, so navigation that happens while the
     * coroutine starts does not change where the folder is created.
     */
    fun createSubFolder(name: String) {
        val library = _uiState.value.openLibrary ?: return
        val currentDir = _uiState.value.currentDir
        viewModelScope.launch {
            try {
                createSubFolderInternal(name = name, library = library, parent = currentDir)
            } catch (ex: Exception) {
                _uiState.update { it.copy(error = ex.message?.takeIf { m -> m.isNotBlank() } ?: "") }
            }
        }
    }

    /** 当前目录是否可新建子文件夹（层级小于 20） */
    fun canCreateSubFolder(): Boolean {
        // Depths 0 through 19, as reported by dirDepth for the current path, allow a new folder;
        // 20 or more refuse one.
        val depth = FileManagerStore.dirDepth(_uiState.value.currentDir)
        return _uiState.value.openLibrary != null && depth < 20
    }

    fun currentDepth(): Int = FileManagerStore.dirDepth(_uiState.value.currentDir)

    /**
     * Single-file entry point; it takes the same capped batch path as a multi-select.
     */
    fun importFile(context: Context, uri: Uri) {
        importFiles(context, listOf(uri))
    }

    /**
     * A second call while an import is running is ignored. For example, 45 picked Uris give
     * truncated=true and only the first 30 are tried.
     */
    fun importFiles(context: Context, uris: List<Uri>) {
        if (uris.isEmpty() || _uiState.value.importing) return
        val truncated = uris.size > MAX_IMPORT_FILES
        val capped = uris.take(MAX_IMPORT_FILES)
        viewModelScope.launch {
            _uiState.update { it.copy(importing = true, error = null) }
            try {
                var imported = 0
                var firstError: String? = null
                // The library and target directory are read once, so every file in the batch lands
                // in the same place. With no library open, ensureDefaultRootLibrary takes rootLock
                // to find or create the root.
                withContext(Dispatchers.IO) {
                    val library = _uiState.value.openLibrary ?: ensureDefaultRootLibrary()
                    val importIntoDir = _uiState.value.currentDir
                    // Each Uri has its own try, so one bad file does not stop the rest; only the
                    // first failure message is kept for the summary.
                    for (uri in capped) {
                        try {
                            importSingleUriOnIo(context, library, importIntoDir, uri)
                            imported += 1
                        } catch (ex: Exception) {
                            if (firstError == null) firstError = ex.message
                        }
                    }
                    // The batch fails as a whole only when nothing was imported and a message was
                    // captured; that case falls to the outer catch with importing cleared.
                    if (imported == 0) firstError?.let { error(it) }
                }
                // importing is cleared before the list reloads, so the progress state ends even if
                // the refresh is slow.
                _uiState.update { it.copy(importing = false) }
                if (_uiState.value.openLibrary != null) {
                    refreshBrowse()
                } else {
                    openDefaultRootInternal(resetDir = true)
                }
                val detail = firstError
                // The summary text is built only when the batch was truncated or something was
                // imported. It goes out through the error field, so it appears even after a
                // success.
                val msg = buildString {
                    if (truncated) append("一次最多导入 $MAX_IMPORT_FILES 个，已导入前 $MAX_IMPORT_FILES 个")
                    if (imported > 0) {
                        if (isNotEmpty()) append("")
                        append("$imported")
                        if (detail != null) append("$detail")
                    }
                }
                if (msg.isNotBlank()) {
                    _uiState.update { it.copy(error = msg) }
                }
            } catch (ex: Exception) {
                _uiState.update {
                    it.copy(
                        importing = false,
                        error = ex.message?.takeIf { m -> m.isNotBlank() } ?: "",
                    )
                }
            }
        }
    }

    /**
     * Archives need no separate entry point: importSingleUriOnIo decides from the name or the
     * header bytes whether to unpack.
     */
    fun importArchive(context: Context, uri: Uri) = importFile(context, uri)

    /**
     * Copies the Uri into a uniquely named cache file and then routes it to archive or plain
     * import. Both the copy and any renamed second copy are deleted on every exit path. It must
     * run off the main thread because it streams the whole file.
     */
    internal suspend fun importSingleUriOnIo(
        context: Context,
        openLib: FileLibrary,
        currentDir: String,
        uri: Uri,
    ) {
        // Falls back to "file" when the provider gives neither a display name nor a last path
        // segment.
        var info = queryDisplayName(context, uri) ?: "file"
        val importDir = File(context.cacheDir, "filemanager_import").apply { mkdirs() }
        // File(info).name drops any directory part of the display name, and the nanoTime prefix
        // keeps parallel imports from sharing a work file.
        val workFile = File(importDir, "import_${System.nanoTime()}_${File(info).name}")
        // Any name whose canonical parent is not the import directory is refused before anything
        // is written.
        if (workFile.canonicalFile.parentFile != importDir.canonicalFile) {
            error("无法读取所选文件")
        }
        val input = context.contentResolver.openInputStream(uri) ?: error("无法读取所选文件")
        input.use { stream ->
            FileOutputStream(workFile).use { output -> stream.copyTo(output) }
        }
        try {
            var importFile = workFile
            try {
                // Name rules come first; header sniffing is used only when the name is neither a
                // known archive nor an importable type.
                val isArchive = when {
                    isArchiveFileName(info) -> true
                    isImportableFileName(info) -> false
                    else -> {
                        val sniffed = sniffArchiveExt(workFile)
                            ?: error("暂不支持该文件类型。支持 zip/7z、PDF、Office、图片、文本、音视频等")
                        // The sniffed extension needs a file whose name ends in it, so a second
                        // copy is made. The label is rewritten to match, for example "data.bin"
                        // becomes "data.zip", "README" becomes "README.zip", and ".bin" becomes
                        // ".bin.zip" because ifBlank keeps the original label.
                        importFile = File(importDir, "import_${System.nanoTime()}$sniffed")
                        workFile.copyTo(importFile, overwrite = true)
                        info = info.substringBeforeLast('.').ifBlank { info } + sniffed
                        true
                    }
                }
                if (isArchive) {
                    importArchiveLocalAndCloud(openLib, currentDir, importFile, info)
                } else {
                    importPlainFileLocalAndCloud(openLib, currentDir, importFile, info)
                }
            } finally {
                // The second copy is deleted here only when one was made; the work file itself is
                // always deleted by the outer finally.
                if (importFile.absolutePath != workFile.absolutePath) {
                    importFile.delete()
                }
            }
        } finally {
            workFile.delete()
        }
    }

    /**
     * Unpacks into the local store under currentDir and then mirrors the new subtree to the
     * catalog. Cloud names already present in the target directory are passed to the store along
     * with the archive.
     */
    private suspend fun importArchiveLocalAndCloud(
        openLib: FileLibrary,
        currentDir: String,
        workFile: File,
        sourceLabel: String,
    ) {
        store.ensureLibraryDir(openLib.id)
        val siblingNames = catalog.listNodes(openLib.id, currentDir.ifBlank { null }).map { it.name }.toSet()
        val rootRel = store.importArchiveInto(openLib.id, currentDir, sourceLabel, workFile, siblingNames)
        // rootRel is the path the store chose for the unpacked root; only that subtree is sent,
        // not the whole library.
        val nodes = store.collectSubtreeNodes(openLib.id, rootRel).map { it.toBatchItem() }
        if (nodes.isNotEmpty()) {
            catalog.batchUpsert(openLib.id, nodes)
        } else {
            // With nothing to upsert, the catalog still gets a file count taken from the full
            // local tree, counting non-directory nodes only.
            val fileCount = store.collectTreeNodes(openLib.id).count { !it.isDirectory }
            catalog.updateLibrary(openLib.id, UpdateFileLibraryRequest(fileCount = fileCount))
        }
    }

    /**
     * Stores one file under currentDir and sends a single node to the catalog. It then recounts
     * locally and pushes that count to the cloud library.
     */
    private suspend fun importPlainFileLocalAndCloud(
        openLib: FileLibrary,
        currentDir: String,
        workFile: File,
        sourceLabel: String,
    ) {
        store.ensureLibraryDir(openLib.id)
        val siblingNames = catalog.listNodes(openLib.id, currentDir.ifBlank { null }).map { it.name }.toSet()
        val rootRel = store.importFileInto(openLib.id, currentDir, workFile, sourceLabel, siblingNames)
        // The store returns a relative path; resolving it confirms the file exists and supplies
        // the name and size sent to the catalog.
        val file = store.resolveFile(openLib.id, rootRel) ?: error("导入后未找到文件")
        val kind = detectFileKind(file.name, false).name
        catalog.batchUpsert(
            openLib.id,
            listOf(
                BatchFileNodeItem(file.name, rootRel, false, file.length(), kind),
            ),
        )
        store.updateLibraryFileCount(openLib.id)
        // If the library is missing from the local list, the count carried by openLib is sent
        // instead.
        val fileCount = store.listLibraries().firstOrNull { it.id == openLib.id }?.fileCount
            ?: openLib.fileCount
        catalog.updateLibrary(openLib.id, UpdateFileLibraryRequest(fileCount = fileCount))
    }

    // One look for (or making of) the default root at a time: the home screen's first frame opens it too.
    suspend fun ensureDefaultRootLibrary(): FileLibrary = rootLock.withLock { findOrMakeDefaultRoot() }

    /**
     * The search order is: cloud by DEFAULT_ROOT_ID, then a cloud legacy inbox by id or name, then
     * a cloud library named LEGACY_ROOT_NAME or DEFAULT_ROOT_NAME. After that come a local library
     * with the default id, then a local legacy inbox, and finally a new empty library. Cloud
     * matches are adopted locally and renamed in the cloud when their name differs.
     */
    private suspend fun findOrMakeDefaultRoot(): FileLibrary {
        // There is no catch around this listing, so an unreachable catalog fails the whole lookup
        // before any local fallback is tried.
        val cloudLibs = catalog.listLibraries()
        cloudLibs.firstOrNull { it.id == DEFAULT_ROOT_ID }?.let { dto ->
            return adoptAsDefaultRoot(dto.toFileLibrary(), renameIfNeeded = dto.name != DEFAULT_ROOT_NAME)
        }
        cloudLibs.firstOrNull { it.id == LEGACY_INBOX_ID || it.name == LEGACY_INBOX_NAME }?.let { dto ->
            return adoptAsDefaultRoot(dto.toFileLibrary(), renameIfNeeded = dto.name != DEFAULT_ROOT_NAME)
        }
        cloudLibs.firstOrNull { it.name == LEGACY_ROOT_NAME || it.name == DEFAULT_ROOT_NAME }?.let { dto ->
            return adoptAsDefaultRoot(dto.toFileLibrary(), renameIfNeeded = dto.name != DEFAULT_ROOT_NAME)
        }
        val local = store.listLibraries()
        val localUser = local.firstOrNull { it.id == DEFAULT_ROOT_ID }
        // A local-only default root is pushed to the cloud under DEFAULT_ROOT_NAME, using its
        // stored file count.
        if (localUser != null) {
            store.ensureLibraryDir(localUser.id)
            upsertCloudLibrary(localUser.id, DEFAULT_ROOT_NAME, localUser.sourceFileName, localUser.fileCount)
            return localUser.copy(name = DEFAULT_ROOT_NAME)
        }
        val localInbox = local.firstOrNull {
            it.id == LEGACY_INBOX_ID || it.name == LEGACY_INBOX_NAME
        }
        // The legacy inbox is renamed in the saved local list before it is created in the cloud,
        // so both sides carry the default name.
        if (localInbox != null) {
            store.ensureLibraryDir(localInbox.id)
            val renamed = localInbox.copy(name = DEFAULT_ROOT_NAME)
            store.saveLibraries(store.listLibraries().map { if (it.id == localInbox.id) renamed else it })
            upsertCloudLibrary(renamed.id, DEFAULT_ROOT_NAME, renamed.sourceFileName, renamed.fileCount)
            return renamed
        }
        // A fresh root uses the fixed default id, so a later lookup finds it in the first cloud
        // step.
        return store.createEmptyLibrary(DEFAULT_ROOT_NAME, DEFAULT_ROOT_ID).also { lib ->
            upsertCloudLibrary(lib.id, lib.name, lib.sourceFileName, 0)
        }
    }

    /**
     * Creates the cloud library with the id cut to 36 characters. If creation throws, it counts as
     * success only when a later listing shows a library with the same id. A failed listing counts
     * as absent.
     */
    private suspend fun upsertCloudLibrary(
        id: String,
        name: String,
        sourceFileName: String,
        fileCount: Int,
    ) {
        try {
            catalog.createLibrary(CreateFileLibraryRequest(id.take(36), name, sourceFileName, fileCount))
        } catch (_: Exception) {
            // 创建失败时，仅当云端已存在同 id 的库才视为成功
            val exists = runCatching {
                catalog.listLibraries().any { it.id == id }
            }.getOrDefault(false)
            if (!exists) throw IllegalStateException("")
        }
    }

    /**
     * The local list is written only when the library is missing or carries another name. The
     * returned copy always has DEFAULT_ROOT_NAME, and the cloud rename happens only when the
     * caller asks for it.
     */
    private suspend fun adoptAsDefaultRoot(library: FileLibrary, renameIfNeeded: Boolean): FileLibrary {
        store.ensureLibraryDir(library.id)
        val local = store.listLibraries()
        val adopted = library.copy(name = DEFAULT_ROOT_NAME)
        if (local.any { it.id == library.id }) {
            if (library.name != DEFAULT_ROOT_NAME) {
                store.saveLibraries(local.map { if (it.id == library.id) adopted else it })
            }
        } else {
            store.saveLibraries(local + adopted)
        }
        if (renameIfNeeded) {
            catalog.updateLibrary(library.id, UpdateFileLibraryRequest(name = DEFAULT_ROOT_NAME))
        }
        return adopted
    }

    /**
     * The protection check runs synchronously, so a protected id never reaches the IO work.
     * onDeleted runs only after deleteLibraryWork returns without throwing.
     */
    fun deleteLibrary(id: String, onDeleted: () -> Unit = {}) {
        if (isProtectedDefaultRootId(id)) {
            _uiState.update { it.copy(error = "不能删除默认根目录") }
            return
        }
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    deleteLibraryWork(id)
                }
                onDeleted()
                val opened = _uiState.value.openLibrary
                // Deleting the open library leaves nothing to show, so the default root is opened
                // in its place.
                if (opened?.id == id) {
                    openDefaultRootInternal(resetDir = true)
                }
            } catch (ex: Exception) {
                _uiState.update { it.copy(error = ex.message?.takeIf { m -> m.isNotBlank() } ?: "") }
            }
        }
    }

    /**
     * After the delete, an open file is closed when it is the deleted entry or lies under it. For
     * example, deleting "a/b" closes "a/b/c.pdf" but not "a/bc.pdf", because of the trailing slash
     * in the prefix.
     */
    fun deleteEntry(entry: FileEntry) {
        val library = _uiState.value.openLibrary ?: return
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    deleteEntryWork(library, entry)
                }
                val openFile = _uiState.value.openFile
                if (openFile != null &&
                    (openFile.relativePath == entry.relativePath ||
                        openFile.relativePath.startsWith("${entry.relativePath.trimEnd('/')}/"))
                ) {
                    _uiState.update { it.copy(openFile = null) }
                }
                refreshBrowse()
                refreshRecentViews()
            } catch (ex: Exception) {
                _uiState.update { it.copy(error = ex.message?.takeIf { m -> m.isNotBlank() } ?: "") }
            }
        }
    }

    /**
     * A failed listing opens the library with an empty list rather than an error. The view always
     * resets to the top level and the directory dimension, and any open file is closed.
     */
    fun openLibrary(lib: FileLibrary) {
        viewModelScope.launch {
            store.ensureLibraryDir(lib.id)
            val entries = try {
                withContext(Dispatchers.IO) {
                    loadCloudEntries(lib.id, "", FilesBrowseDimension.DIRECTORY)
                }
            } catch (_: Exception) {
                emptyList()
            }
            _uiState.update {
                it.copy(
                    openLibrary = lib,
                    currentDir = "",
                    browseDimension = FilesBrowseDimension.DIRECTORY,
                    entries = entries,
                    openFile = null,
                )
            }
        }
    }

    /**
     * Closing does not leave the module empty: it reopens the default root. Only when that fails
     * is the state cleared and the error shown.
     */
    fun closeLibrary() {
        viewModelScope.launch {
            try {
                openDefaultRootInternal(resetDir = true)
            } catch (ex: Exception) {
                _uiState.update {
                    it.copy(
                        openLibrary = null,
                        currentDir = "",
                        browseDimension = FilesBrowseDimension.DIRECTORY,
                        entries = emptyList(),
                        openFile = null,
                        error = ex.message?.takeIf { m -> m.isNotBlank() } ?: "",
                    )
                }
            }
        }
    }

    /**
     * Entries are cleared before the reload, so rows from the old dimension are not shown under
     * the new one. forceDimension passes the new value in case the state has not been read yet.
     */
    fun setBrowseDimension(dimension: FilesBrowseDimension) {
        if (_uiState.value.openLibrary == null) return
        if (_uiState.value.browseDimension == dimension) return
        viewModelScope.launch {
            _uiState.update { it.copy(browseDimension = dimension, entries = emptyList()) }
            refreshBrowse(forceDimension = dimension)
        }
    }

    /**
     * The mode is saved and written to the state before the refresh, because sortEntries reads it
     * from uiState.
     */
    fun setFilesSortMode(mode: FilesSortMode) {
        if (_uiState.value.filesSortMode == mode) return
        settings.setFilesSortMode(mode.storageKey)
        _uiState.update { it.copy(filesSortMode = mode) }
        viewModelScope.launch { refreshBrowse() }
    }

    /** 从设置同步排序模式 */
    fun syncFilesSortFromSettings() {
        // Returns early only when the mode is unchanged and no library is open. With a library
        // open, the list is refreshed even when the mode is the same.
        val mode = FilesSortMode.fromStorage(settings.getFilesSortMode())
        if (_uiState.value.filesSortMode == mode && _uiState.value.openLibrary == null) return
        _uiState.update { it.copy(filesSortMode = mode) }
        if (_uiState.value.openLibrary != null) {
            viewModelScope.launch { refreshBrowse() }
        }
    }

    /**
     * currentDir changes only after the entries load, so a failure keeps the previous directory
     * and its list on screen.
     */
    fun openDirectory(relativePath: String) {
        val library = _uiState.value.openLibrary ?: return
        val dimension = _uiState.value.browseDimension
        viewModelScope.launch {
            try {
                val entries = withContext(Dispatchers.IO) {
                    loadDirectoryEntries(library, relativePath, dimension)
                }
                _uiState.update { it.copy(currentDir = relativePath, entries = entries) }
            } catch (ex: Exception) {
                _uiState.update { it.copy(error = ex.message?.takeIf { m -> m.isNotBlank() } ?: "") }
            }
        }
    }

    /**
     * At the top level, Back asks the host to leave the module instead of navigating. Otherwise it
     * goes one segment up: "a/b/c" becomes "a/b", and "a" becomes "" through substringBeforeLast's
     * default.
     */
    fun navigateUp() {
        val current = _uiState.value.currentDir
        if (current.isBlank()) {
            // 顶层：请求退出模块
            _uiState.update { it.copy(shouldExitModule = true) }
            return
        }
        val parent = current.substringBeforeLast('/', "")
        openDirectory(if (parent == current) "" else parent)
    }

    /**
     * Already at the top level in the directory view means there is nothing to reset. Any other
     * state, including a filtered view at the top, reopens the root with a reset.
     */
    fun goToRoot() {
        if (_uiState.value.currentDir.isBlank() &&
            _uiState.value.browseDimension == FilesBrowseDimension.DIRECTORY
        ) {
            return
        }
        viewModelScope.launch {
            try {
                openDefaultRootInternal(resetDir = true)
            } catch (ex: Exception) {
                _uiState.update { it.copy(error = ex.message?.takeIf { m -> m.isNotBlank() } ?: "") }
            }
        }
    }

    /**
     * Runs on the caller's thread. Directories navigate, while files must exist locally as regular
     * files before they are recorded as recent and opened.
     */
    fun openEntry(entry: FileEntry) {
        val library = _uiState.value.openLibrary ?: return
        if (entry.isDirectory) {
            openDirectory(entry.relativePath)
            return
        }
        val file = store.resolveFile(library.id, entry.relativePath)
        if (file == null || !file.isFile) {
            _uiState.update { it.copy(error = "本机无此文件，请重新导入") }
            return
        }
        store.recordRecentView(library.id, entry.relativePath, entry.name, entry.kind)
        refreshRecentViews()
        _uiState.update {
            it.copy(
                openFile = OpenFileTarget(
                    library.id,
                    entry.relativePath,
                    file.absolutePath,
                    entry.name,
                    entry.kind,
                ),
            )
        }
    }

    /**
     * A recent item whose local file is gone is dropped from the list. A valid one is recorded
     * again so it moves up before it opens.
     */
    fun openRecentContinue(item: RecentFileView) {
        val file = store.resolveFile(item.libraryId, item.relativePath)
        if (file == null || !file.isFile) {
            store.removeRecentView(item.libraryId, item.relativePath)
            refreshRecentViews()
            _uiState.update { it.copy(error = "本机无此文件，请重新导入") }
            return
        }
        store.recordRecentView(item.libraryId, item.relativePath, item.name, item.kind)
        refreshRecentViews()
        viewModelScope.launch {
            try {
                // Any library other than the item's triggers a reopen of the default root, and
                // then the target carries the item's own library id.
                if (_uiState.value.openLibrary?.id != item.libraryId) {
                    openDefaultRootInternal(resetDir = true)
                }
                _uiState.update {
                    it.copy(
                        openFile = OpenFileTarget(
                            item.libraryId,
                            item.relativePath,
                            file.absolutePath,
                            item.name,
                            item.kind,
                        ),
                    )
                }
            } catch (ex: Exception) {
                _uiState.update { it.copy(error = ex.message?.takeIf { m -> m.isNotBlank() } ?: "") }
            }
        }
    }

    /**
     * Lists the recent item's parent directory in the directory dimension. If the root could not
     * be opened it stops after reporting the error, and a failed listing shows an empty list.
     */
    fun openRecentDirectory(item: RecentFileView) {
        viewModelScope.launch {
            try {
                if (_uiState.value.openLibrary?.id != item.libraryId) {
                    openDefaultRootInternal(resetDir = true)
                }
            } catch (ex: Exception) {
                _uiState.update { it.copy(error = ex.message?.takeIf { m -> m.isNotBlank() } ?: "") }
                return@launch
            }
            val library = _uiState.value.openLibrary ?: return@launch
            val parentDir = item.parentDir
            val entries = try {
                withContext(Dispatchers.IO) {
                    loadCloudEntries(library.id, parentDir, FilesBrowseDimension.DIRECTORY)
                }
            } catch (_: Exception) {
                emptyList()
            }
            _uiState.update {
                it.copy(
                    currentDir = parentDir,
                    browseDimension = FilesBrowseDimension.DIRECTORY,
                    entries = entries,
                )
            }
        }
    }

    /**
     * Recent views are reloaded on close, so the list reflects the file that was just viewed.
     */
    fun closeFile() {
        refreshRecentViews()
        _uiState.update { it.copy(openFile = null) }
    }

    /**
     * Playback or reading position is kept by the store per library and relative path.
     */
    fun getProgressMs(libraryId: String, relativePath: String): Long =
        store.getProgressMs(libraryId, relativePath)

    fun saveProgressMs(libraryId: String, relativePath: String, positionMs: Long, durationMs: Long = 0L) {
        store.setProgressMs(libraryId, relativePath, positionMs, durationMs)
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    /**
     * Reads at most 200 recent entries from the store on the caller's thread.
     */
    private fun refreshRecentViews() {
        val recent = store.listRecentViews(200)
        _uiState.update { it.copy(recentViews = recent) }
    }

    /**
     * The directory is "" when resetDir is set. Without a reset, the current directory is kept
     * only when the same library is open and the directory is non-blank. The sort mode is read
     * from settings again, and the open file is cleared only on a reset.
     */
    private suspend fun openDefaultRootInternal(resetDir: Boolean) {
        val library = withContext(Dispatchers.IO) { ensureDefaultRootLibrary() }
        val dir = if (resetDir) {
            ""
        } else if (_uiState.value.openLibrary?.id == library.id && _uiState.value.currentDir.isNotBlank()) {
            _uiState.value.currentDir
        } else {
            ""
        }
        val dimension = if (resetDir) {
            FilesBrowseDimension.DIRECTORY
        } else {
            _uiState.value.browseDimension
        }
        val entries = try {
            withContext(Dispatchers.IO) {
                loadDefaultRootEntries(library, dir, dimension)
            }
        } catch (_: Exception) {
            emptyList()
        }
        val recent = withContext(Dispatchers.IO) { store.listRecentViews(200) }
        _uiState.update {
            it.copy(
                loading = false,
                error = null,
                openLibrary = library,
                currentDir = dir,
                browseDimension = dimension,
                entries = entries,
                recentViews = recent,
                filesSortMode = FilesSortMode.fromStorage(settings.getFilesSortMode()),
                openFile = if (resetDir) null else it.openFile,
            )
        }
    }

    /**
     * Default arguments are read from uiState at call time; the default library throws when none
     * is open. The local directory is created first, and the cloud folder takes the last segment
     * of the returned path, for example "docs/new" gives "new", with a blank parent sent as null.
     */
    private suspend fun createSubFolderInternal(
        name: String,
        library: FileLibrary = _uiState.value.openLibrary ?: error(""),
        parent: String = _uiState.value.currentDir,
    ) {
        withContext(Dispatchers.IO) {
            store.ensureRelativeDir(library.id, parent)
            val rel = store.createSubFolder(library.id, parent, name)
            catalog.createFolder(
                library.id,
                CreateFileNodeRequest(
                    parent.ifBlank { null },
                    rel.substringAfterLast('/'),
                ),
            )
        }
        refreshBrowse()
    }

    /**
     * Protects the default and legacy ids, plus whatever library is open under DEFAULT_ROOT_NAME,
     * since an adopted root can have another id.
     */
    private fun isProtectedDefaultRootId(id: String): Boolean =
        id == DEFAULT_ROOT_ID ||
            id == LEGACY_INBOX_ID ||
            _uiState.value.openLibrary?.let { it.id == id && it.name == DEFAULT_ROOT_NAME } == true

    /**
     * Reloads the current directory of the open library and does nothing when none is open. A
     * failed load gives an empty list, and the dimension used is written back to the state.
     */
    private suspend fun refreshBrowse(forceDimension: FilesBrowseDimension? = null) {
        val library = _uiState.value.openLibrary ?: return
        val dir = _uiState.value.currentDir
        val dimension = forceDimension ?: _uiState.value.browseDimension
        val entries = try {
            withContext(Dispatchers.IO) {
                loadCloudEntries(library.id, dir, dimension)
            }
        } catch (_: Exception) {
            emptyList()
        }
        _uiState.update { it.copy(browseDimension = dimension, entries = entries) }
    }

    /**
     * A blank parent becomes null to mean the top level. If the kind-filtered listing fails, a
     * filtered view becomes empty, while the unfiltered view retries without kinds; a second
     * failure propagates.
     */
    internal suspend fun loadCloudEntries(
        libraryId: String,
        parentPath: String,
        dimension: FilesBrowseDimension,
    ): List<FileEntry> {
        val parent = parentPath.ifBlank { null }
        val kindFilter = dimension.kindFilter
        val allNodes = try {
            catalog.listNodes(libraryId, parent, dimension.kindsCsv)
        } catch (_: Exception) {
            if (kindFilter != null) emptyList()
            else catalog.listNodes(libraryId, parent, null)
        }
        val directoriesFromApi = allNodes.map { toFileEntry(libraryId, it) }
        when {
            kindFilter != null -> {
                val fromListing = directoriesFromApi.filter { !it.isDirectory && it.kind in kindFilter }
                val apiIncludedFolders = allNodes.any { it.directory }
                // When the API returned only files and some match, that listing is taken as
                // complete and no local lookup is made.
                if (!apiIncludedFolders && fromListing.isNotEmpty()) {
                    return sortEntries(fromListing)
                }
                // Otherwise matching files from the local subtree are added. Entries are keyed by
                // relativePath, and the cloud listing wins any clash because it is inserted first
                // and the rest use putIfAbsent.
                val fromFolders = store.collectSubtreeNodes(libraryId, parentPath)
                    .filter { !it.isDirectory && it.kind in kindFilter }
                    .map {
                        // The sixth argument is false here, the same slot that toFileEntry fills
                        // with the negation of hasLocalEntry.
                        FileEntry(
                            it.name,
                            it.relativePath,
                            false,
                            it.sizeBytes,
                            it.kind,
                            false,
                            it.createdAt,
                        )
                    }
                val merged = LinkedHashMap<String, FileEntry>()
                fromListing.forEach { merged[it.relativePath] = it }
                fromFolders.forEach { merged.putIfAbsent(it.relativePath, it) }
                allNodes.filter { !it.directory }
                    .map { toFileEntry(libraryId, it) }
                    .filter { it.kind in kindFilter }
                    .forEach { merged.putIfAbsent(it.relativePath, it) }
                return sortEntries(merged.values.toList())
            }
            else -> return sortEntries(enrichFolderSummaries(libraryId, parentPath, directoriesFromApi))
        }
    }

    /** 为目录行填充子树内按类型统计的成员数 */
    private suspend fun enrichFolderSummaries(
        libraryId: String,
        parentPath: String,
        entries: List<FileEntry>,
    ): List<FileEntry> {
        // Lists without directories need no summaries and are returned unchanged.
        if (entries.none { it.isDirectory }) return entries
        // Maps each file path to its kind. Local nodes go in first, and cloud nodes only fill
        // paths the local tree lacks, with the kind taken from the name before the server's kind.
        val kinds = LinkedHashMap<String, FileKind>()
        store.collectSubtreeNodes(libraryId, parentPath).asSequence()
            .filter { !it.isDirectory }
            .forEach { kinds[it.relativePath] = it.kind }
        try {
            catalog.listNodes(
                libraryId,
                parentPath.ifBlank { null },
                FOLDER_SUMMARY_KINDS_CSV,
            ).asSequence()
                .filter { !it.directory }
                .forEach { dto ->
                    var kind = detectFileKind(dto.name, false)
                    if (kind == FileKind.OTHER) {
                        kind = parseKind(dto.kind, false)
                    }
                    kinds.putIfAbsent(dto.relativePath, kind)
                }
        } catch (_: Exception) {
            // 云端不可用时仅按本地结构统计
        }
        // Each directory counts every file path under its prefix. For "docs", the files
        // "docs/a.pdf" and "docs/x/b.mp4" count, but "docs2/c.txt" does not.
        return entries.map { entry ->
            if (!entry.isDirectory) return@map entry
            val prefix = entry.relativePath.trimEnd('/') + "/"
            val summary = FolderContentSummary.fromKinds(
                kinds.asSequence()
                    .filter { (path, _) -> path.startsWith(prefix) }
                    .map { (_, kind) -> kind },
            )
            entry.copy(folderSummary = summary)
        }
    }

    /**
     * Both date orders break ties by name, so equal timestamps still give a stable order.
     */
    private fun sortEntries(entries: List<FileEntry>): List<FileEntry> =
        when (_uiState.value.filesSortMode) {
            FilesSortMode.NEWEST_FIRST -> entries.sortedWith(
                compareByDescending<FileEntry> { it.createdAt }.thenBy { it.name },
            )
            FilesSortMode.OLDEST_FIRST -> entries.sortedWith(
                compareBy<FileEntry> { it.createdAt }.thenBy { it.name },
            )
            FilesSortMode.BY_NAME -> entries.sortedWith { a, b -> FileNameSort.compare(a, b) }
        }

    /**
     * The kind comes from the file name, then the server's kind string, and directories are always
     * FOLDER. createdAt comes from the server's instant, then the local file's lastModified
     * clamped to at least 0, then 0.
     */
    private fun toFileEntry(libraryId: String, node: FileNodeDto): FileEntry {
        val directory = node.directory
        val kind = if (directory) FileKind.FOLDER else detectFileKind(node.name, false).let {
            if (it != FileKind.OTHER) it else parseKind(node.kind, false)
        }
        val inferredCreatedAt = parseInstantMs(node.createdAt)
            ?: store.resolveFile(libraryId, node.relativePath)?.lastModified()?.coerceAtLeast(0L)
            ?: 0L
        return FileEntry(
            node.name,
            node.relativePath,
            directory,
            node.sizeBytes,
            kind,
            !store.hasLocalEntry(libraryId, node.relativePath, directory),
            inferredCreatedAt,
        )
    }

    /**
     * Runs only for a signed-in user whose cloud catalog has no libraries and whose device has
     * some. Each library is checked in the cloud again before creation, and its whole local tree
     * is then upserted. reload calls this while holding rootLock.
     */
    internal suspend fun migrateLocalIfNeeded() {
        val userId = authStore.getUserId()
        if (userId.isNullOrBlank()) return
        if (catalog.listLibraries().isNotEmpty()) return
        val local = store.listLibraries()
        if (local.isEmpty()) return
        for (lib in local) {
            store.ensureLibraryDir(lib.id)
            val exists = runCatching { catalog.listLibraries().any { it.id == lib.id } }.getOrDefault(false)
            if (!exists) {
                upsertCloudLibrary(lib.id, lib.name, lib.sourceFileName, lib.fileCount)
            }
            val nodes = store.collectTreeNodes(lib.id).map { it.toBatchItem() }
            if (nodes.isNotEmpty()) {
                catalog.batchUpsert(lib.id, nodes)
            }
        }
    }

    /**
     * Uses the DISPLAY_NAME column of the first row. A missing column, an empty cursor, a null
     * cursor or a thrown exception all fall back to the Uri's last path segment.
     */
    private fun queryDisplayName(context: Context, uri: Uri): String? {
        return try {
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (idx >= 0 && cursor.moveToFirst()) cursor.getString(idx) else null
            } ?: uri.lastPathSegment
        } catch (_: Exception) {
            uri.lastPathSegment
        }
    }

    /** 魔数兜底：嗅探是否为 zip/7z */
    private fun sniffArchiveExt(file: File): String? {
        return runCatching {
            // A single read of up to six bytes. Fewer than four bytes match nothing, and any I/O
            // error becomes null through runCatching; returning from inside use still closes the
            // stream.
            val header = FileInputStream(file).use { input ->
                val buf = ByteArray(6)
                val read = input.read(buf)
                if (read >= 4 && buf[0] == 0x50.toByte() && buf[1] == 0x4B.toByte() &&
                    buf[2] == 0x03.toByte() && buf[3] == 0x04.toByte()
                ) {
                    return@runCatching ".zip"
                }
                if (read >= 6 && buf[0] == 0x37.toByte() && buf[1] == 0x7A.toByte() &&
                    buf[2] == 0xBC.toByte() && buf[3] == 0xAF.toByte() &&
                    buf[4] == 0x27.toByte() && buf[5] == 0x1C.toByte()
                ) {
                    return@runCatching ".7z"
                }
                null
            }
            header
        }.getOrNull()
    }

    /**
     * A missing source file name becomes empty, and an unparsable createdAt becomes 0.
     */
    private fun FileLibraryDto.toFileLibrary() =
        FileLibrary(
            id,
            name,
            sourceFileName.orEmpty(),
            parseInstantMs(createdAt) ?: 0L,
            fileCount,
        )

    /**
     * The kind is sent by enum name, the same form that parseKind reads back.
     */
    private fun LocalTreeNode.toBatchItem() =
        BatchFileNodeItem(name, relativePath, isDirectory, sizeBytes, kind.name)

    /**
     * Trims and upper-cases with Locale.ROOT, so " pdf" maps to PDF on any device locale. Unknown
     * or blank values become OTHER.
     */
    private fun parseKind(kind: String?, isDirectory: Boolean): FileKind {
        if (isDirectory) return FileKind.FOLDER
        if (kind.isNullOrBlank()) return FileKind.OTHER
        return try {
            FileKind.valueOf(kind.trim().uppercase(Locale.ROOT))
        } catch (_: Exception) {
            FileKind.OTHER
        }
    }

    /**
     * Blank text and anything Instant.parse rejects both give null, so callers can chain their own
     * fallback.
     */
    private fun parseInstantMs(value: String?): Long? {
        if (value.isNullOrBlank()) return null
        return try {
            Instant.parse(value).toEpochMilli()
        } catch (_: Exception) {
            null
        }
    }

    /**
     * MAX_IMPORT_FILES is public so the screen can show the same cap that importFiles applies.
     */
    companion object {
        /** 文件页批量导入单次上限 */
        const val MAX_IMPORT_FILES = 30
        /** 目录摘要按类型统计时拉取的类型范围 */
        private const val FOLDER_SUMMARY_KINDS_CSV =
            "VIDEO,PDF,WORD,EXCEL,PPT,TEXT,IMAGE,AUDIO,OTHER"
    }
}
