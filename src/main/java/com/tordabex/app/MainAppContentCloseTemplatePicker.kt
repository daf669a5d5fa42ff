/*
 * Builds a callback that closes the template picker through changeViewModel each time it is
 * invoked.
 */
package com.tordabex.app

import com.tordabex.app.ui.change.ChangeViewModel

internal fun MainAppContentCloseTemplatePicker(
	changeViewModel: ChangeViewModel
): () -> Unit = {
	changeViewModel.closeTemplatePicker()
}
