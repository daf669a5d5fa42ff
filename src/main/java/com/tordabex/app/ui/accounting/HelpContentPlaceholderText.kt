/*
 * Shows the placeholder text AccountingStats gives for the current record kind; reading
 * recordKind.value here makes it recompose when the kind changes.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.tordabex.app.domain.AccountingStats

@Composable
internal fun HelpContentPlaceholderText(recordKind: MutableState<String>) {
    Text(AccountingStats.helpContentPlaceholder(recordKind.value))
}
