/*
 * Classifies file names by their lowercased extension. One fixed map gives the FileKind and also
 * decides which single files can be imported. zip and 7z are recognised separately as archives.
 */
package com.tordabex.app.files

/** 学习资料的文件类型；名称与云端目录的 kind 字段一致。 */
enum class FileKind { FOLDER, VIDEO, PDF, WORD, EXCEL, PPT, TEXT, IMAGE, AUDIO, OTHER }

/**
 * Archive extensions are not in this map, so zip and 7z detect as OTHER and do not count as
 * importable single files.
 */
private val KIND_BY_EXTENSION: Map<String, FileKind> = buildMap {
    listOf("mp4", "mkv", "mov", "avi", "wmv", "flv", "webm", "m4v", "3gp", "ts").forEach { put(it, FileKind.VIDEO) }
    put("pdf", FileKind.PDF)
    listOf("doc", "docx").forEach { put(it, FileKind.WORD) }
    listOf("xls", "xlsx").forEach { put(it, FileKind.EXCEL) }
    listOf("ppt", "pptx").forEach { put(it, FileKind.PPT) }
    listOf("txt", "md", "csv", "json", "xml", "log").forEach { put(it, FileKind.TEXT) }
    listOf("jpg", "jpeg", "png", "gif", "webp", "bmp", "heic").forEach { put(it, FileKind.IMAGE) }
    listOf("mp3", "m4a", "aac", "wav", "flac", "ogg", "amr", "opus").forEach { put(it, FileKind.AUDIO) }
}

private val ARCHIVE_EXTENSIONS = setOf("zip", "7z")

/**
 * Takes the text after the last dot, lowercased. A name with no dot gives an empty string, and
 * "a.tar.gz" gives "gz".
 */
private fun extensionOf(name: String): String = name.substringAfterLast('.', "").lowercase()

/** 按扩展名判断类型；目录为 FOLDER，未知扩展名为 OTHER。 */
fun detectFileKind(name: String, isDirectory: Boolean): FileKind =
    if (isDirectory) FileKind.FOLDER else KIND_BY_EXTENSION[extensionOf(name)] ?: FileKind.OTHER

/** zip / 7z 压缩包 */
fun isArchiveFileName(name: String): Boolean = extensionOf(name) in ARCHIVE_EXTENSIONS

/** 可直接复制导入的单个文件（文档、图片、音视频、文本） */
fun isImportableFileName(name: String): Boolean = extensionOf(name) in KIND_BY_EXTENSION
