/*
 * Composes the delete confirmation prompt, inserting the rule name in corner brackets, or nothing
 * when the rule or its name is null.
 */
package com.tordabex.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.tordabex.app.data.model.AccountingAutoRule

internal class DeleteConfirmText(
    private val rule: AccountingAutoRule?,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text("确定删除${rule?.name?.let { "「$it」" }.orEmpty()}吗？")
    }
}
