package com.tordabex.app.ui.filemanager

import com.tordabex.app.files.FileKind

/** 要打开的文件：所在库、相对路径、绝对路径、名称与类型 */
data class OpenFileTarget(
    val libraryId: String,
    val relativePath: String,
    val absolutePath: String,
    val name: String,
    val kind: FileKind,
)
