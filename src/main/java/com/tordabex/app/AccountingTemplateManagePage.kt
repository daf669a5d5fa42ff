/*
 * Shows the template management screen in a full-size box kept below the status bar, and layers a
 * delete confirmation dialog over it while a template id is pending. Back, add and edit callbacks
 * are built from CloseTemplateManage, CreateTemplate and UpdateTemplate with the view model, scope
 * and snackbar host. Delete only records the id in pendingDeleteTemplateId. Confirming hands that
 * id and the state holder to DeleteTemplate, while dismissing or cancelling sets the state to
 * null, which removes the dialog.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.AccountingCategory
import com.tordabex.app.data.model.AccountingEntryTemplate
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.accounting.TemplateManagePage
import kotlinx.coroutines.CoroutineScope

/**
 * Template management page plus its delete confirmation, both driven by the shared
 * pendingDeleteTemplateId state.
 */
@Composable
internal fun AccountingTemplateManagePage(
    categories: List<AccountingCategory>,
    templates: List<AccountingEntryTemplate>,
    currency: String,
    accountingViewModel: AccountingViewModel,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    pendingDeleteTemplateId: MutableState<String?>,
) {
    Box(modifier = Modifier.Companion.fillMaxSize().statusBarsPadding()) {
        // The delete callback is wrapped in remember, so the same lambda instance is kept across
        // recompositions.
        TemplateManagePage(
            categories = categories,
            templates = templates,
            currency = currency,
            screenHorizontalPadding = 16.dp,
            onBack = CloseTemplateManage(accountingViewModel),
            onAddTemplate = CreateTemplate(accountingViewModel, scope, snackbarHostState),
            onEditTemplate = UpdateTemplate(accountingViewModel, scope, snackbarHostState),
            onDeleteTemplate = remember { { templateId -> pendingDeleteTemplateId.value = templateId } },
        )
        // Reading the state during composition makes this block recompose whenever the pending id
        // is set or cleared.
        val deleteId = pendingDeleteTemplateId.value
        if (deleteId != null) {
            // The lookup can find nothing, for example when the id is no longer in templates; the
            // prompt then shows no quoted name.
            val pendingTemplate = templates.firstOrNull { template -> template.id == deleteId }
            // DeleteTemplate receives the state holder along with the id captured in this
            // composition.
            AlertDialog(
                onDismissRequest = remember { { pendingDeleteTemplateId.value = null } },
                confirmButton = {
                    TextButton(
                        onClick = DeleteTemplate(
                            accountingViewModel,
                            deleteId,
                            pendingDeleteTemplateId,
                            scope,
                            snackbarHostState,
                        ),
                        content = { Text("删除") },
                    )
                },
                dismissButton = {
                    val dismissClick = remember { { pendingDeleteTemplateId.value = null } }
                    TextButton(onClick = dismissClick, content = { Text("取消") })
                },
                title = { Text("删除模板") },
                text = {
                    Text(text = "确定删除${pendingTemplate?.name?.let { name -> "「$name」" } ?: ""}吗？")
                },
            )
        }
    }
}
