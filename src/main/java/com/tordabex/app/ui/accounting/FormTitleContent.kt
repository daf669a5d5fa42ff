package com.tordabex.app.ui.accounting


import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.tordabex.app.data.model.AccountingContact

internal class FormTitleContent(private val editing: AccountingContact?) {
    @Composable
    operator fun invoke() {
        // The title depends only on whether an existing contact is being edited.
        Text(if (editing != null) "编辑人员" else "新增人员", fontWeight = FontWeight.SemiBold)
    }
}
