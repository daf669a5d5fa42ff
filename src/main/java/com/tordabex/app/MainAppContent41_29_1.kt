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
 * Template management screen plus its delete confirmation, both driven by the shared
 * pendingDeleteTemplateId state.
 */
internal class MainAppContent41_29_1(
    private val categories: List<AccountingCategory>,
    private val templates: List<AccountingEntryTemplate>,
    private val currency: String,
    private val accountingViewModel: AccountingViewModel,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val pendingDeleteTemplateId: MutableState<String?>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // statusBarsPadding keeps the page content clear of the status bar.
        Box(modifier = Modifier.Companion.fillMaxSize().statusBarsPadding()) {
            // Inline callbacks are wrapped in remember so recompositions reuse the same lambda
            // instance.
            TemplateManagePage(
                categories = categories,
                templates = templates,
                currency = currency,
                screenHorizontalPadding = 16.dp,
                onBack = MainAppContent41_29_1_1_1(accountingViewModel),
                onAddTemplate = MainAppContent41_29_1_1_2(accountingViewModel, scope, snackbarHostState),
                onEditTemplate = MainAppContent41_29_1_1_3(accountingViewModel, scope, snackbarHostState),
                onDeleteTemplate = remember { { templateId -> pendingDeleteTemplateId.value = templateId } },
            )
            val deleteId = pendingDeleteTemplateId.value
            // The dialog appears only while an id is pending. onDeleteTemplate only records the
            // id, so nothing is deleted until confirm.
            if (deleteId != null) {
                // The id may match no template in the current list. Then the name and its brackets
                // are left out of the prompt.
                val pendingTemplate = templates.firstOrNull { template -> template.id == deleteId }
                // Dismissing by outside tap, back, or the dismiss button resets the id to null,
                // which closes the dialog without deleting.
                AlertDialog(
                    onDismissRequest = remember { { pendingDeleteTemplateId.value = null } },
                    confirmButton = {
                        TextButton(
                            onClick = MainAppContent41_29_1_1_5_2_1(
                                accountingViewModel,
                                deleteId,
                                pendingDeleteTemplateId,
                                scope,
                                snackbarHostState,
                            ),
                            content = ComposableSingletons_MainActivityKt.lambda_12,
                        )
                    },
                    dismissButton = {
                        val dismissClick = remember { { pendingDeleteTemplateId.value = null } }
                        TextButton(onClick = dismissClick, content = ComposableSingletons_MainActivityKt.lambda_13)
                    },
                    title = ComposableSingletons_MainActivityKt.lambda_14,
                    text = {
                        Text(text = "确定删除${pendingTemplate?.name?.let { name -> "「$name」" } ?: ""}吗？")
                    },
                )
            }
        }
    }
}
