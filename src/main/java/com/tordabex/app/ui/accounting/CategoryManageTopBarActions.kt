package com.tordabex.app.ui.accounting


import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.tordabex.app.data.model.AccountingCategory
import com.tordabex.app.ui.components.HapticIconButton

/** CategoryManagePage: 顶部栏操作 - 打开不带分类的表单 */
internal class CategoryManageTopBarActions(
    private val editingCategory: MutableState<AccountingCategory?>,
    private val showForm: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Remembered once with no key, because the captured state holders never change for
        // this instance and are only read on click.
        // Passing null opens the form for a new category instead of editing one.
        val onAdd = remember { { openCategoryForm(editingCategory, showForm, null) } }
        HapticIconButton(onClick = onAdd) { Icon(Icons.Default.Add, contentDescription = "新增分类") }
    }
}
