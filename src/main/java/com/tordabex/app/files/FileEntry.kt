/*
 * Data types for the files module's listings, plus a natural name sort. A FileEntry row carries a
 * FileKind and, for folders, a FolderContentSummary built by counting kinds. FileNameSort orders
 * rows by splitting names into runs of digits and non-digits.
 */
package com.tordabex.app.files

/**
 * 目录中的一行：文件或文件夹。
 * @param missingLocal 云端目录中有、本机没有副本
 * @param folderSummary 文件夹子树内按类型统计的文件数
 */
data class FileEntry(
    val name: String,
    val relativePath: String,
    val isDirectory: Boolean,
    val sizeBytes: Long,
    val kind: FileKind,
    val missingLocal: Boolean = false,
    val createdAt: Long = 0L,
    val folderSummary: FolderContentSummary? = null,
)

/** 文件夹内各类型的文件数。 */
data class FolderContentSummary(val counts: Map<FileKind, Int>) {
    val total: Int get() = counts.values.sum()

    companion object {
        // Kinds that never occur get no key; an empty sequence gives an empty map and a total of
        // 0.
        fun fromKinds(kinds: Sequence<FileKind>): FolderContentSummary =
            FolderContentSummary(kinds.groupingBy { it }.eachCount())
    }
}

/** 按名称排序：不分大小写，名称中的数字按数值比较（第2章在第10章之前）。 */
object FileNameSort : Comparator<FileEntry> {
    private val chunk = Regex("\\d+|\\D+")

    override fun compare(a: FileEntry, b: FileEntry): Int {
        val x = chunk.findAll(a.name.lowercase()).map { it.value }.toList()
        val y = chunk.findAll(b.name.lowercase()).map { it.value }.toList()
        for (i in 0 until minOf(x.size, y.size)) {
            val p = x[i]
            val q = y[i]
            val c = if (p[0].isDigit() && q[0].isDigit()) {
                // Digit runs compare first by length after dropping leading zeros, then by text.
                // So 2 comes before 10, and 007 ties with 7.
                p.trimStart('0').length.compareTo(q.trimStart('0').length).takeIf { it != 0 }
                    ?: p.trimStart('0').compareTo(q.trimStart('0'))
            } else {
                p.compareTo(q)
            }
            if (c != 0) return c
        }
        // When all shared runs tie, the name with fewer runs sorts first. After that the names
        // compare case-sensitively, so "A" precedes "a" and "a007" precedes "a7".
        return x.size.compareTo(y.size).takeIf { it != 0 } ?: a.name.compareTo(b.name)
    }
}

/** 本机保存的学习资料库（index.json 的一项）。 */
data class FileLibrary(
    val id: String,
    val name: String,
    val sourceFileName: String,
    val createdAt: Long,
    val fileCount: Int,
)

/** 「最近打开」的一条记录，带播放/阅读进度。 */
data class RecentFileView(
    val libraryId: String,
    val relativePath: String,
    val name: String,
    val kind: FileKind,
    val viewedAt: Long,
    val progressMs: Long = 0L,
    val durationMs: Long = 0L,
) {
    /** 所在目录（库根为空串） */
    val parentDir: String get() = relativePath.substringBeforeLast('/', "")
}
