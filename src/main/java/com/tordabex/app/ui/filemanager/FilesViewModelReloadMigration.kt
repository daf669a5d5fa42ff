/*
 * Lets a reload run the view model's local migration step.
 */
package com.tordabex.app.ui.filemanager

/** 重新加载时执行本地文件迁移的子任务 */
private class FilesViewModelReloadMigration(
    private val model: FilesViewModel,
) {
    suspend fun run() {
        model.migrateLocalIfNeeded()
    }
}
