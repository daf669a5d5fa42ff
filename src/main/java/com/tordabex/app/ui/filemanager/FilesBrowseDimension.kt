/*
 * Browse modes for the file manager, each with a label and its file kinds as comma-separated names
 * and as a set.
 */
package com.tordabex.app.ui.filemanager

import com.tordabex.app.files.FileKind

enum class FilesBrowseDimension(
    val label: String,
    val kindsCsv: String?,
    val kindFilter: Set<FileKind>? = null,
) {
    /**
     * DIRECTORY has neither filter.
     */
    DIRECTORY("按目录", null, null),
    VIDEO("视频", FileKind.VIDEO.name, setOf(FileKind.VIDEO)),
    DOCUMENT("文档", "PDF,WORD,EXCEL,PPT,TEXT", setOf(FileKind.PDF, FileKind.WORD, FileKind.EXCEL, FileKind.PPT, FileKind.TEXT)),
    IMAGE("图片", FileKind.IMAGE.name, setOf(FileKind.IMAGE)),
    AUDIO("音频", FileKind.AUDIO.name, setOf(FileKind.AUDIO)),
}
