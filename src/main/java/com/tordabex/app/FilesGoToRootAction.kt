/*
 * Callback that sends the files view model back to its root through goToRoot.
 */
package com.tordabex.app

import com.tordabex.app.ui.filemanager.FilesViewModel

internal class FilesGoToRootAction(private val filesViewModel: FilesViewModel) : () -> Unit {
    override fun invoke() = filesViewModel.goToRoot()
}
