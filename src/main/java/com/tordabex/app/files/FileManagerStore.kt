/*
 * Keeps per-user local storage for study-material libraries. Each library is a directory under the
 * app's files dir, and all libraries are listed in a JSON index file. Reading progress, durations
 * and a recent-views list live in two per-user SharedPreferences files. Callers pass paths
 * relative to a library root; these are normalized to forward slashes and checked through
 * canonical paths against that root. Operations that add or remove files recompute the library's
 * file count and rewrite the index, and deletions also clear the matching progress keys and recent
 * views.
 */
package com.tordabex.app.files

import android.content.Context
import android.content.SharedPreferences
import com.tordabex.app.data.AuthStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.UUID

/** 学习资料（文件管理）独立存档与缓存；按用户隔离。 */
class FileManagerStore private constructor(context: Context, userId: String) {
    /**
     * A blank id throws IllegalStateException, so no instance can exist without a signed-in user,
     * and every path and preference name below is scoped by this key.
     */
    private val userKey = userId.trim().ifBlank {
        error("未登录，无法访问学习资料本机缓存")
    }
    /**
     * The root and libs directories are created eagerly on construction; the result of mkdirs is
     * not checked here.
     */
    private val root: File = File(context.filesDir, "filemanager/$userKey").also { it.mkdirs() }
    private val libsDir: File = File(root, "libs").also { it.mkdirs() }
    private val indexFile: File = File(root, "index.json")
    /**
     * Holds both position keys and duration keys for every library of this user; see progressKey
     * and durationKey.
     */
    private val progressPrefs: SharedPreferences =
        context.getSharedPreferences("filemanager_progress_$userKey", Context.MODE_PRIVATE)
    private val recentPrefs: SharedPreferences =
        context.getSharedPreferences("filemanager_recent_$userKey", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun listLibraries(): List<FileLibrary> {
        // A missing index means no libraries yet; unparseable JSON is also treated as empty rather
        // than thrown.
        if (!indexFile.exists()) return emptyList()
        return try {
            val type = object : TypeToken<List<FileLibrary>>() {}.type
            // orEmpty covers an index whose content parses to null, and the result is ordered
            // newest first by createdAt.
            gson.fromJson<List<FileLibrary>>(indexFile.readText(), type).orEmpty()
                .sortedByDescending { it.createdAt }
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun libraryRoot(id: String): File = File(libsDir, id)

    fun ensureLibraryDir(id: String): File {
        val dir = libraryRoot(id)
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /** 确保库内相对目录存在（不允许越出库根），返回该目录。 */
    fun ensureRelativeDir(libraryId: String, relativeDir: String): File {
        val libDir = ensureLibraryDir(libraryId)
        // A blank relative directory means the library root itself.
        if (relativeDir.isBlank()) return libDir
        // Backslashes are turned into slashes so Windows-style input still names nested
        // subdirectories.
        val dir = File(libDir, relativeDir.replace('\\', '/'))
        // Canonicalizing resolves ".." and links, so for example "../other" ends outside the
        // library root and is rejected before anything is created.
        if (!dir.canonicalPath.startsWith(libDir.canonicalPath)) error("")
        if (!dir.exists() && !dir.mkdirs()) error("")
        if (!dir.isDirectory) error("路径不是目录")
        return dir
    }

    fun saveLibraries(list: List<FileLibrary>) {
        indexFile.writeText(gson.toJson(list))
    }

    /** 新建空学习资料（未上传压缩包）。 */
    fun createEmptyLibrary(name: String, preferredId: String? = null): FileLibrary {
        // The name must survive sanitizeName, otherwise creation throws before any directory is
        // touched.
        val safeName = sanitizeName(name) ?: error("")
        // A blank or missing preferredId falls back to a random UUID with dashes removed, giving
        // 32 hex characters.
        val id = preferredId?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString().replace("-", "")
        val dir = libraryRoot(id)
        // Reusing an existing id wipes that library's directory, so the library starts empty.
        if (dir.exists()) dir.deleteRecursively()
        dir.mkdirs()
        val lib = FileLibrary(
            id = id,
            name = safeName,
            sourceFileName = "",
            createdAt = System.currentTimeMillis(),
            fileCount = 0,
        )
        // The old index entry with the same id is dropped before appending, so the index never
        // holds that id twice.
        saveLibraries(listLibraries().filter { it.id != id } + lib)
        return lib
    }

    fun addLibrary(
        name: String,
        sourceFileName: String,
        extractInto: (dest: File) -> Int,
    ): FileLibrary {
        val id = UUID.randomUUID().toString().replace("-", "")
        val dir = libraryRoot(id)
        if (dir.exists()) dir.deleteRecursively()
        dir.mkdirs()
        // The callback fills the new directory and returns the count stored as fileCount; if it
        // throws, the directory remains but the index is not updated.
        val count = extractInto(dir)
        val lib = FileLibrary(
            id = id,
            name = name,
            sourceFileName = sourceFileName,
            createdAt = System.currentTimeMillis(),
            fileCount = count,
        )
        // The id is freshly generated, so the entry is appended without de-duplication.
        saveLibraries(listLibraries() + lib)
        return lib
    }

    fun deleteLibrary(id: String) {
        libraryRoot(id).deleteRecursively()
        saveLibraries(listLibraries().filter { it.id != id })
        // Both progress and duration keys start with "libraryId:", so this prefix clears every
        // stored position and duration of the library.
        val prefix = progressKeyPrefix(id)
        val edit = progressPrefs.edit()
        progressPrefs.all.keys.filter { it.startsWith(prefix) }.forEach { edit.remove(it) }
        edit.apply()
    }

    fun updateLibraryFileCount(id: String) {
        // The count is recomputed from disk (regular files only, recursively) instead of being
        // adjusted by a delta.
        val count = countFiles(libraryRoot(id))
        val updated = listLibraries().map { lib ->
            if (lib.id == id) lib.copy(fileCount = count) else lib
        }
        saveLibraries(updated)
    }

    /** 在本机创建子文件夹，返回相对库根的目录路径。 */
    fun createSubFolder(libraryId: String, parentRelative: String, name: String): String {
        val safeName = sanitizeName(name) ?: error("")
        // Depth is measured on the parent, so with a limit of 20 the new folder is at most 20
        // levels deep; for example parent "a/b" has depth 2 and yields "a/b/name" at depth 3.
        val depth = dirDepth(parentRelative)
        if (depth >= MAX_DIR_DEPTH) error("")
        val parentDir = resolveDir(libraryId, parentRelative) ?: error("上级目录不存在")
        val target = File(parentDir, safeName)
        // Unlike the import methods, an existing name is an error here rather than being renamed.
        if (target.exists()) error("已存在同名目录或文件")
        if (!target.mkdirs()) error("")
        return (if (parentRelative.isBlank()) safeName else "$parentRelative/$safeName").replace('\\', '/')
    }

    /**
     * 将压缩包解压到某目录下新建、以压缩包名命名的子目录；目录层级已达上限时直接解压到该目录。
     * @return 解压后写入的相对路径
     */
    fun importArchiveInto(
        libraryId: String,
        parentRelative: String,
        archiveDisplayName: String,
        extractFrom: File,
        occupiedNames: Set<String> = emptySet(),
    ): String {
        // The parent is created first so the following resolveDir lookup finds an existing
        // canonical directory.
        ensureRelativeDir(libraryId, parentRelative)
        val parentDir = resolveDir(libraryId, parentRelative) ?: error("")
        // The extension is dropped, e.g. "notes.zip" becomes "notes"; a name that is only an
        // extension keeps its full text.
        val rawName = archiveDisplayName.substringBeforeLast('.').ifBlank { archiveDisplayName }
        // If nothing usable remains after sanitizing, the current time in milliseconds becomes the
        // folder name.
        val baseName = sanitizeName(rawName) ?: "${System.currentTimeMillis()}"
        val depthAfter = dirDepth(parentRelative)
        val occupied = occupiedNames.toMutableSet()
        // Names the caller reports as taken are merged with the directory's actual children before
        // choosing a unique name.
        parentDir.listFiles()?.forEach { occupied.add(it.name) }
        // At the depth limit the archive is unpacked straight into the parent, so no further level
        // is added.
        val destDir = if (depthAfter >= MAX_DIR_DEPTH) {
            parentDir
        } else {
            // If "notes" is taken the folder becomes "notes(1)", then "notes(2)", and so on.
            val uniqueName = uniqueSiblingName(baseName, occupied)
            File(parentDir, uniqueName).also { it.mkdirs() }
        }
        ArchiveExtractor.extract(extractFrom, destDir)
        updateLibraryFileCount(libraryId)
        // When extracting in place, the returned path is the normalized parent path itself.
        if (destDir == parentDir) return parentRelative.replace('\\', '/')
        val libRootCanon = libraryRoot(libraryId).canonicalPath
        // The canonical library root is stripped from the canonical destination, e.g.
        // ".../libs/abc/docs/notes" becomes "docs/notes".
        return destDir.canonicalPath.removePrefix(libRootCanon).trimStart(File.separatorChar)
            .replace('\\', '/')
    }

    /** 将文件复制到目录（不覆盖同名文件，自动重命名）。 */
    fun importFileInto(
        libraryId: String,
        parentRelative: String,
        sourceFile: File,
        displayFileName: String,
        occupiedNames: Set<String> = emptySet(),
    ): String {
        ensureRelativeDir(libraryId, parentRelative)
        val parentDir = resolveDir(libraryId, parentRelative) ?: error("")
        // Sanitizing keeps the extension where possible; a name that sanitizes to nothing throws.
        val safeName = sanitizeFileName(displayFileName) ?: error("")
        val occupied = occupiedNames.toMutableSet()
        parentDir.listFiles()?.forEach { occupied.add(it.name) }
        // An existing "a.pdf" makes the copy "a(1).pdf", so existing files are never replaced.
        val targetName = uniqueFileName(safeName, occupied)
        val dest = File(parentDir, targetName)
        // copyTo without overwrite throws if the target exists, which the unique name above is
        // meant to avoid.
        sourceFile.copyTo(dest)
        updateLibraryFileCount(libraryId)
        val libRootCanon = libraryRoot(libraryId).canonicalPath
        return dest.canonicalPath.removePrefix(libRootCanon).trimStart(File.separatorChar).replace('\\', '/')
    }

    @Throws(IOException::class)
    fun listEntries(libraryId: String, relativeDir: String): List<FileEntry> {
        // A missing directory, or one that resolves outside the library root, yields an empty list
        // instead of an error.
        val dir = resolveDir(libraryId, relativeDir) ?: return emptyList()
        val libRootCanon = libraryRoot(libraryId).canonicalPath
        return dir.listFiles()?.mapNotNull { f ->
            val rel = f.canonicalPath.removePrefix(libRootCanon).trimStart(File.separatorChar)
                .replace('\\', '/')
            // Any path containing a ".." segment after stripping the root is skipped.
            if (rel.split('/').contains("..")) return@mapNotNull null
            // createdAt is filled from the file's last-modified time, clamped to be non-negative.
            FileEntry(
                name = f.name,
                relativePath = rel,
                isDirectory = f.isDirectory,
                sizeBytes = if (f.isFile) f.length() else 0L,
                kind = detectFileKind(f.name, f.isDirectory),
                createdAt = f.lastModified().coerceAtLeast(0L),
            )
        }?.sortedWith(
            compareBy<FileEntry> { !it.isDirectory }
                .thenByDescending { it.createdAt }
                .thenBy { it.name.lowercase() },
        ).orEmpty()
    }

    /** 按相对路径解析库内已存在的文件或目录；越出库根或不存在时返回 null。 */
    fun resolveFile(libraryId: String, relativePath: String): File? {
        // A blank relativePath resolves to the library root itself, which exists, so callers
        // wanting to exclude the root must check for blank first.
        val libRoot = libraryRoot(libraryId)
        val file = File(libRoot, relativePath)
        val canon = try {
            file.canonicalFile
        } catch (e: Exception) {
            return null
        }
        val libCanon = libRoot.canonicalPath
        // Paths that canonicalize outside the library root return null just like missing ones.
        if (!canon.canonicalPath.startsWith(libCanon)) return null
        return canon.takeIf { it.exists() }
    }

    fun hasLocalEntry(libraryId: String, relativePath: String, isDirectory: Boolean): Boolean {
        // A blank path asks about the library root, which only counts when it is a directory.
        if (relativePath.isBlank()) return libraryRoot(libraryId).isDirectory
        val file = resolveFile(libraryId, relativePath) ?: return false
        // The kind must match: a directory does not satisfy a file query and vice versa.
        return if (isDirectory) file.isDirectory else file.isFile
    }

    fun collectTreeNodes(libraryId: String): List<LocalTreeNode> {
        val root = libraryRoot(libraryId)
        if (!root.isDirectory) return emptyList()
        val rootCanon = root.canonicalPath
        val out = ArrayList<LocalTreeNode>()
        // The walk includes the root itself, which is skipped, and every nested file and
        // directory.
        root.walkTopDown().forEach { f ->
            if (f == root) return@forEach
            val rel = f.canonicalPath.removePrefix(rootCanon).trimStart(File.separatorChar)
                .replace('\\', '/')
            if (rel.isBlank() || rel.split('/').contains("..")) return@forEach
            out.add(
                LocalTreeNode(
                    name = f.name,
                    relativePath = rel,
                    isDirectory = f.isDirectory,
                    sizeBytes = if (f.isFile) f.length() else 0L,
                    kind = detectFileKind(f.name, f.isDirectory),
                    createdAt = f.lastModified().coerceAtLeast(0L),
                )
            )
        }
        // The sort is stable, so nodes are ordered by depth and keep walk order within each depth,
        // placing parents before their children.
        return out.sortedBy { dirDepth(it.relativePath) }
    }

    fun collectSubtreeNodes(libraryId: String, relativeDir: String): List<LocalTreeNode> {
        val all = collectTreeNodes(libraryId)
        if (relativeDir.isBlank()) return all
        // The trailing slash keeps "doc" from matching "docs/x" while still matching "doc/x".
        val prefix = relativeDir.trimEnd('/') + "/"
        return all.filter { it.relativePath == relativeDir || it.relativePath.startsWith(prefix) }
    }

    fun resolveDir(libraryId: String, relativeDir: String): File? {
        val root = libraryRoot(libraryId)
        // A blank path means the library root; the result is canonical, inside the root and a
        // directory, or null.
        val dir = if (relativeDir.isBlank()) root else File(root, relativeDir)
        val canon = try {
            dir.canonicalFile
        } catch (e: Exception) {
            return null
        }
        val libCanon = root.canonicalPath
        if (!canon.canonicalPath.startsWith(libCanon)) return null
        return canon.takeIf { it.isDirectory }
    }

    fun deleteManagedEntry(libraryId: String, relativePath: String) {
        val rel = relativePath.replace('\\', '/').trim('/')
        // A blank path or any ".." segment returns silently, so the library root itself can never
        // be deleted here.
        if (rel.isBlank() || rel.split('/').contains("..")) return
        val file = resolveFile(libraryId, rel) ?: return
        val libRoot = libraryRoot(libraryId)
        val libCanon = libRoot.canonicalPath
        // The entry's own path is always cleared, even for a directory.
        val pathsToClear = mutableListOf(rel)
        if (file.isDirectory) {
            // File paths are gathered before deletion because progress keys are hashes of each
            // exact path and cannot be found by prefix afterwards.
            file.walkTopDown().forEach { f ->
                if (f.isFile) {
                    val r = f.canonicalPath.removePrefix(libCanon).trimStart(File.separatorChar)
                        .replace('\\', '/')
                    if (r.isNotBlank()) pathsToClear.add(r)
                }
            }
            file.deleteRecursively()
        } else {
            file.delete()
        }
        val edit = progressPrefs.edit()
        pathsToClear.forEach { p ->
            edit.remove(progressKey(libraryId, p))
            edit.remove(durationKey(libraryId, p))
        }
        edit.apply()
        // Recent views are removed for the entry and anything beneath it, and the file count is
        // then recomputed.
        removeRecentUnder(libraryId, rel)
        updateLibraryFileCount(libraryId)
    }

    /* ---------- 阅读进度（本机）---------- */

    fun getProgressMs(libraryId: String, relativePath: String): Long =
        progressPrefs.getLong(progressKey(libraryId, relativePath), 0L)

    /**
     * A value of 0 means no duration was ever stored.
     */
    fun getDurationMs(libraryId: String, relativePath: String): Long =
        progressPrefs.getLong(durationKey(libraryId, relativePath), 0L)

    fun setProgressMs(libraryId: String, relativePath: String, positionMs: Long, durationMs: Long = 0L) {
        val rel = relativePath.replace('\\', '/').trim('/')
        // Negative inputs are clamped to 0.
        val pos = positionMs.coerceAtLeast(0L)
        val dur = durationMs.coerceAtLeast(0L)
        progressPrefs.edit().apply {
            putLong(progressKey(libraryId, rel), pos)
            // A duration is written only when positive, so a call without one never erases a
            // previously stored duration.
            if (dur > 0L) putLong(durationKey(libraryId, rel), dur)
            apply()
        }
        val views = listRecentViews(MAX_RECENT_VIEWS).toMutableList()
        val idx = views.indexOfFirst { it.libraryId == libraryId && it.relativePath == rel }
        // Only an existing recent entry is refreshed and moved to the front; recordRecentView is
        // what adds new entries.
        if (idx >= 0) {
            val current = views.removeAt(idx)
            // The merged duration prefers the new value, otherwise the larger of the entry's own
            // and the stored one.
            val mergedDuration = if (dur > 0L) dur
            else current.durationMs.coerceAtLeast(getDurationMs(libraryId, rel))
            views.add(0, current.copy(
                viewedAt = System.currentTimeMillis(),
                progressMs = pos,
                durationMs = mergedDuration,
            ))
            saveRecentViews(views.take(MAX_RECENT_VIEWS))
        }
    }

    /* ---------- 最近查看 ---------- */

    fun listRecentViews(limit: Int = MAX_RECENT_VIEWS): List<RecentFileView> {
        // No saved list yields empty; a parse failure is also treated as empty.
        if (!recentPrefs.contains(RECENT_KEY)) return emptyList()
        return try {
            val type = object : TypeToken<List<RecentFileView>>() {}.type
            gson.fromJson<List<RecentFileView>>(recentPrefs.getString(RECENT_KEY, "[]"), type)
                .orEmpty()
                .map { item ->
                    if (item.durationMs > 0L) item
                    else item.copy(durationMs = getDurationMs(item.libraryId, item.relativePath))
                }
                .sortedByDescending { it.viewedAt }
                .distinctBy { "${it.libraryId}${it.relativePath}" }
                .take(limit.coerceAtLeast(0))
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun recordRecentView(
        libraryId: String,
        relativePath: String,
        name: String,
        kind: FileKind,
    ) {
        val rel = relativePath.replace('\\', '/').trim('/')
        // Paths that normalize to blank, such as "/" or "", are ignored.
        if (rel.isBlank()) return
        val progress = getProgressMs(libraryId, rel)
        val duration = getDurationMs(libraryId, rel)
        // Without a given name, the last path segment is shown, e.g. "docs/a.pdf" gives "a.pdf".
        val displayName = name.ifBlank { rel.substringAfterLast('/') }
        val item = RecentFileView(
            libraryId = libraryId,
            relativePath = rel,
            name = displayName,
            kind = kind,
            viewedAt = System.currentTimeMillis(),
            progressMs = progress,
            durationMs = duration,
        )
        // The new item goes first and any older record of the same path is dropped, then the list
        // is capped at 200.
        val next = listOf(item) + listRecentViews(MAX_RECENT_VIEWS).filterNot {
            it.libraryId == libraryId && it.relativePath == rel
        }
        saveRecentViews(next.take(MAX_RECENT_VIEWS))
    }

    fun removeRecentView(libraryId: String, relativePath: String) {
        // The path is normalized the same way as when recording, so "\\a\\b/" matches a stored
        // "a/b".
        val rel = relativePath.replace('\\', '/').trim('/')
        saveRecentViews(
            listRecentViews(MAX_RECENT_VIEWS).filterNot {
                it.libraryId == libraryId && it.relativePath == rel
            },
        )
    }

    fun removeRecentUnder(libraryId: String, relativePath: String) {
        val rel = relativePath.replace('\\', '/').trim('/')
        saveRecentViews(
            listRecentViews(MAX_RECENT_VIEWS).filterNot {
                // A blank path removes every entry of the library; otherwise it removes the exact
                // path and anything under "rel/".
                it.libraryId == libraryId && (rel.isBlank() || it.relativePath == rel ||
                    it.relativePath.startsWith("$rel/"))
            },
        )
    }

    private fun saveRecentViews(list: List<RecentFileView>) {
        recentPrefs.edit().putString(RECENT_KEY, gson.toJson(list)).apply()
    }

    /**
     * This must match the leading part of progressKey and durationKey for deleteLibrary's prefix
     * removal to find them.
     */
    private fun progressKeyPrefix(libraryId: String) = "$libraryId:"

    private fun progressKey(libraryId: String, relativePath: String): String {
        // The key uses SHA-256 of "libraryId|path", keeping the first 24 hex characters and
        // prefixing the library id.
        val hash = MessageDigest.getInstance("SHA-256")
            .digest("$libraryId|$relativePath".toByteArray())
            .joinToString("") { "%02x".format(it) }
            .take(24)
        return "$libraryId:$hash"
    }

    private fun durationKey(libraryId: String, relativePath: String): String {
        // This uses the same hash as progressKey with a ":duration" suffix, so the two keys of one
        // path differ only by that suffix.
        val hash = MessageDigest.getInstance("SHA-256")
            .digest("$libraryId|$relativePath".toByteArray())
            .joinToString("") { "%02x".format(it) }
            .take(24)
        return "$libraryId:$hash:duration"
    }

    companion object {
        const val MAX_DIR_DEPTH = 20
        const val MAX_RECENT_VIEWS = 200
        const val HOME_RECENT_PREVIEW = 3
        private const val RECENT_KEY = "recent_views"

        /**
         * The application context is used for both stores; a missing user id becomes "", which
         * makes the constructor throw.
         */
        fun forCurrentUser(context: Context): FileManagerStore =
            FileManagerStore(context.applicationContext, AuthStore(context.applicationContext).getUserId().orEmpty())

        fun dirDepth(relativeDir: String): Int {
            // Only non-empty segments count, so "a//b/" and "\\a\\b" both have depth 2.
            if (relativeDir.isBlank()) return 0
            return relativeDir.replace('\\', '/').trim('/').split('/')
                .count { it.isNotEmpty() }
        }

        fun sanitizeName(raw: String): String? {
            // Reserved and control characters become "_", and outer spaces and underscores are
            // trimmed; e.g. "a/b?" becomes "a_b", which is then capped at 80 characters.
            val t = raw.trim().replace(Regex("[\\\\/:*?\"<>|\\p{Cntrl}]"), "_").trim(' ', '_')
            if (t.isBlank() || t == "." || t == "..") return null
            return t.take(80)
        }

        fun sanitizeFileName(raw: String): String? {
            val trimmed = raw.trim().replace(Regex("[\\\\/:*?\"<>|\\p{Cntrl}]"), "_")
            if (trimmed.isBlank() || trimmed == "." || trimmed == "..") return null
            val dot = trimmed.lastIndexOf('.')
            // The extension is kept only when the last dot is neither first nor last; e.g. "_.pdf"
            // has an empty stem and becomes "file.pdf".
            return if (dot > 0 && dot < trimmed.length - 1) {
                // The stem is capped at 60 characters and the extension (including the dot) at 20,
                // with 80 overall.
                val stem = trimmed.substring(0, dot).trim(' ', '_').ifBlank { "file" }.take(60)
                val ext = trimmed.substring(dot).trim().take(20)
                "$stem$ext".take(80)
            } else {
                // Names without a usable extension, like ".bashrc" or "notes.", go through the
                // plain directory-name rules.
                sanitizeName(trimmed)
            }
        }

        fun uniqueSiblingName(base: String, occupied: Set<String>): String {
            if (base !in occupied) return base
            var i = 1
            // The counter starts at 1 and rises until it finds a free name, e.g. with "notes" and
            // "notes(1)" taken it returns "notes(2)".
            while ("$base($i)" in occupied) i++
            return "$base($i)"
        }

        fun uniqueFileName(fileName: String, occupied: Set<String>): String {
            if (fileName !in occupied) return fileName
            val dot = fileName.lastIndexOf('.')
            // The suffix goes before the last dot, so "a.tar.gz" becomes "a.tar(1).gz", while a
            // leading dot as in ".env" gives ".env(1)".
            val stem = if (dot > 0) fileName.substring(0, dot) else fileName
            val ext = if (dot > 0) fileName.substring(dot) else ""
            var i = 1
            while ("$stem($i)$ext" in occupied) i++
            return "$stem($i)$ext"
        }

        private fun countFiles(dir: File): Int {
            // Anything that is not a directory counts as 0; otherwise only regular files at any
            // depth are counted.
            if (!dir.isDirectory) return 0
            var n = 0
            dir.walkTopDown().forEach { if (it.isFile) n++ }
            return n
        }
    }
}
