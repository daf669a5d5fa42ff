/*
 * Draws the month goals form as a padded column with a heading and two single-line decimal fields,
 * one for the income target and one for the expense target. Each field is controlled: it shows the
 * current MutableState text and writes back only what its filter keeps. The same two states are
 * later read by AccountingMonthGoalsSaveAction, so typing in these fields cannot put letters or
 * minus signs into them.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

internal class AccountingMonthGoalsFields(
    private val incomeText: MutableState<String>,
    private val expenseText: MutableState<String>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text("月度目标", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            // The decimal keyboard is only a hint, and AccountingIncomeFilter is what limits the
            // allowed characters. The placeholder "0" shows only while the text is empty, and
            // empty text saves as null rather than zero.
            OutlinedTextField(
                value = incomeText.value,
                onValueChange = AccountingIncomeFilter(incomeText),
                modifier = Modifier.fillMaxWidth(),
                label = { Text("收入目标") },
                placeholder = { Text("0") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
            )
            // Works like the income field, but writes to expenseText through
            // AccountingExpenseFilter.
            OutlinedTextField(
                value = expenseText.value,
                onValueChange = AccountingExpenseFilter(expenseText),
                modifier = Modifier.fillMaxWidth(),
                label = { Text("支出目标") },
                placeholder = { Text("0") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
            )
        }
    }
}
