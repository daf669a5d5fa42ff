/*
 * Draws a single-line text field bound to the amount state, using a decimal keyboard. Each
 * keystroke goes through AmountChangeHandler, which writes the raw text back into the state, and
 * the new state value drives the next recomposition of the field.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.tordabex.app.ui.components.bringIntoViewOnFocus
import com.tordabex.app.ui.theme.appTextFieldColors

internal class AmountFieldSection(
    private val amount: MutableState<String>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        OutlinedTextField(
            value = amount.value,
            onValueChange = remember(amount) {
                AmountChangeHandler(
                    amount = amount
                )
            },
            modifier = Modifier
                .fillMaxWidth()
                .bringIntoViewOnFocus(),
            label = { Text("金额") },
            leadingIcon = { Icon(Icons.Outlined.Payments, contentDescription = null, tint = MaterialTheme.colorScheme.primary) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
            colors = appTextFieldColors()
        )
    }
}
