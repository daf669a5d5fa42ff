/*
 * Zero-argument callback that asks the view model to close the template management page.
 */
package com.tordabex.app

import com.tordabex.app.ui.accounting.AccountingViewModel
import kotlin.Unit

internal class CloseTemplateManage(private val model: AccountingViewModel) : Function0<Unit> {
    override fun invoke() {
        model.closeTemplateManagePage()
    }
}
