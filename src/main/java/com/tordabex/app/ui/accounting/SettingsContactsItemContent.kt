/*
 * Renders the contacts entry of the settings menu as a composable lambda object that can serve as
 * a lazy list item body. The row's count is the size of contacts. A click first sets the shared
 * subPage state to null and only then calls onOpenContactManage.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

import com.tordabex.app.data.model.AccountingContact

internal class SettingsContactsItemContent(
    private val contacts: List<AccountingContact>,
    private val onOpenContactManage: () -> Unit,
    private val subPage: MutableState<SettingsSubPage?>,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        // With an empty contacts list, the row receives a count of 0.
        SettingsMenuRow(
            title = "人员",
            count = contacts.size,
            icon = Icons.Default.People,
            iconColor = Color(0xFF7C5CFF),
            onClick = { subPage.value = null; onOpenContactManage() },
        )
    }
}
