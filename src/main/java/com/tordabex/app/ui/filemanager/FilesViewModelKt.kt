/*
 * Holds the fixed id and names of the default root folder, plus those of the older root and import
 * folder.
 */
@file:JvmName("FilesViewModelKt")

package com.tordabex.app.ui.filemanager

internal const val DEFAULT_ROOT_ID = "filemgr-user-default-root"

/**
 * Shown name of the default root.
 */
internal const val DEFAULT_ROOT_NAME = "学习资料"

/** 旧版默认根的名称 */
internal const val LEGACY_ROOT_NAME = "文件"

/** 旧版导入目录的 id */
internal const val LEGACY_INBOX_ID = "filemgr-root-files-inbox"

internal const val LEGACY_INBOX_NAME = "导入"
