package com.tordabex.app.files

/**
 * 本地文件树的一个节点。
 * @param relativePath 相对根目录的路径。
 * @param isDirectory 文件夹为 true；文件为 false。
 */
data class LocalTreeNode(
    val name: String,
    val relativePath: String,
    val isDirectory: Boolean,
    val sizeBytes: Long,
    val kind: FileKind,
    val createdAt: Long = 0,
)
