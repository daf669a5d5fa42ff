/*
 * Builds a callback that forwards the chosen template id, which may be null, to
 * confirmCreateFromTemplate.
 */
package com.tordabex.app

import com.tordabex.app.ui.change.ChangeViewModel

internal fun MainAppContentConfirmTemplate(
	changeViewModel: ChangeViewModel
): (String?) -> Unit = { templateId ->
	changeViewModel.confirmCreateFromTemplate(templateId)
}
