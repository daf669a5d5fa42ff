package com.tordabex.app.ui.accounting

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.text.font.FontWeight
import com.tordabex.app.data.model.AccountingContact

internal class FormTitleContent(private val editing: AccountingContact?) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // The title depends only on whether an existing contact is being edited. It is skipped
        // when unchanged and skipping is allowed.
        if (changed and 0xb != 2 || composer.skipping.not()) Text(if (editing != null) "编辑人员" else "新增人员", null, 0L, 0L, null, FontWeight.SemiBold, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 196608, 0, 131038)
        else composer.skipToGroupEnd()
    }
}
