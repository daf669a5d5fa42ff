/*
 * Shows the category management screen and sends add and edit requests straight to the
 * AccountingViewModel, reporting each result message through showSoftToast. Deleting takes two
 * steps. The page only stores the chosen category in the caller-owned pendingDeleteCategory state,
 * and any non-null value there shows a confirmation dialog. Confirming clears that state and then
 * calls deleteCategory with the category's id, while dismissing or cancelling only clears it.
 */
package com.tordabex.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.AccountingCategory
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.accounting.CategoryManagePage
import com.tordabex.app.ui.components.showSoftToast
import kotlinx.coroutines.CoroutineScope

@Composable
fun AccountingCategoryManagePage(
    manageableCategories: List<AccountingCategory>,
    accountingViewModel: AccountingViewModel,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    pendingDeleteCategory: MutableState<AccountingCategory?>
) {
    // statusBarsPadding keeps the page content below the status bar.
    Box(modifier = Modifier.fillMaxSize().statusBarsPadding(), contentAlignment = Alignment.TopStart) {
        // Add and update share one reporting path, and the callback's second argument is ignored,
        // so the user only ever sees the message text.
        CategoryManagePage(
            categories = manageableCategories,
            horizontalPadding = 16.dp,
            onBack =
                CloseCategoryManageAction(accountingViewModel),
            onAddCategory =
                { name, type ->
                    accountingViewModel.createCategory(name, type) { message, _ -> showSoftToast(scope, snackbarHostState, message) } },
            onCategoryUpdate =
                { id, name, type ->
                    accountingViewModel.updateCategory(id, name, type) { message, _ -> showSoftToast(scope, snackbarHostState, message) } },
            onRequestDelete =
                { category -> pendingDeleteCategory.value = category },
        )
        // Reading the state once into a local gives a non-null value that the dialog lambdas
        // capture, so the confirm handler still has the id after the state is cleared.
        val target = pendingDeleteCategory.value
        if (target != null) {
            // Every way out of the dialog resets pendingDeleteCategory to null, which removes the
            // dialog on the next recomposition.
            AlertDialog(
                onDismissRequest = { pendingDeleteCategory.value = null },
                confirmButton = {
                    TextButton(onClick = {
                        pendingDeleteCategory.value = null
                        accountingViewModel.deleteCategory(target.id) { message, _ -> showSoftToast(scope, snackbarHostState, message) }
                    }) { Text("删除") }
                },
                dismissButton = { TextButton(onClick = { pendingDeleteCategory.value = null }) { Text("取消") } },
                title = { Text("删除分类") },
                text = { Text("确定删除分类「${target.name}」吗？") },
            )
        }
    }
}
