/*
 * Draws the top-bar title for whichever module key `activeModule` holds, matching the key as an
 * exact string. `invoke` reads `activeModule.value` and the accounting, check-in and files `State`
 * values during composition, so the title recomposes when any of them changes. The accounting and
 * check-in titles add a separator and a selector only when their list is non-empty. The files
 * title follows the open file or current directory. Any other key shows `activeModuleInfo` with an
 * accent dot, or, when that is null, a home title with `homeWeekday`.
 */
package com.tordabex.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.tordabex.app.ui.accounting.AccountingLedgerBarController
import com.tordabex.app.ui.accounting.AccountingLedgerTitleSelector
import com.tordabex.app.ui.accounting.AccountingUiState
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.checkin.CheckinPersonBarController
import com.tordabex.app.ui.checkin.CheckinPersonTitleSelector
import com.tordabex.app.ui.checkin.CheckinUiState
import com.tordabex.app.ui.checkin.CheckinViewModel
import com.tordabex.app.ui.filemanager.FilesUiState
import com.tordabex.app.ui.home.AppModule
import com.tordabex.app.ui.theme.AppColors

// Top bar title for the currently active module.
internal class MainAppContentLambda(
    private val filesReading: Boolean,
    private val activeModuleInfo: AppModule?,
    private val activeModule: MutableState<String?>,
    private val accountingViewModel: AccountingViewModel,
    private val ledgerBarController: AccountingLedgerBarController,
    private val accountingState: State<AccountingUiState>,
    private val checkinViewModel: CheckinViewModel,
    private val checkinPersonBarController: CheckinPersonBarController,
    private val checkinState: State<CheckinUiState>,
    private val filesState: State<FilesUiState>,
    private val moduleAccent: Color,
    private val homeWeekday: String?
) {
    @Composable
    operator fun invoke() {
        // Reading `.value` here subscribes this composable to the active-module state. A null or
        // unrecognised key falls through to the `else` branch.
        val readActiveModule = activeModule.value
        when (readActiveModule) {
            "accounting" -> {
                // The 6dp spacing with vertical centering keeps the separator dot and the ledger
                // selector on the same baseline band as the title text.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    content = {
                        Text(
                            text = "记账",
                            style = androidx.compose.material3.MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.SemiBold
                        )
                        if (accountingState.value.data?.ledgers?.isNotEmpty() == true) {
                            // The `== true` comparison turns a null `data`, a null `ledgers` or an
                            // empty list into false. In any of those cases only the plain title is
                            // drawn, with no separator or selector.
                            Text(
                                text = "·",
                                color = androidx.compose.material3.MaterialTheme.colorScheme.outline,
                                style = androidx.compose.material3.MaterialTheme.typography.titleLarge
                            )
                            // The selector receives the same view model and ledger bar controller
                            // that were passed into this class.
                            AccountingLedgerTitleSelector(
                                viewModel = accountingViewModel,
                                barController = ledgerBarController
                            )
                        }
                    }
                )
            }
            "checkin" -> {
                // Mirrors the accounting branch, but it is gated on the check-in `persons` list
                // instead of ledgers.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    content = {
                        Text(
                            text = "打卡计划",
                            style = androidx.compose.material3.MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.SemiBold
                        )
                        if (checkinState.value.data?.persons?.isNotEmpty() == true) {
                            Text(
                                text = "·",
                                color = androidx.compose.material3.MaterialTheme.colorScheme.outline,
                                style = androidx.compose.material3.MaterialTheme.typography.titleLarge
                            )
                            // The selector is wired to the check-in view model and its person bar
                            // controller, both supplied through the constructor.
                            CheckinPersonTitleSelector(
                                viewModel = checkinViewModel,
                                controller = checkinPersonBarController
                            )
                        }
                    }
                )
            }
            "trading" -> {
                // The trading title is a fixed single line. The fully qualified `Text` is the same
                // Material3 function imported above.
                androidx.compose.material3.Text(
                    text = "交易纪律",
                    style = androidx.compose.material3.MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold
                )
            }
            "change" -> {
                // Like the trading branch, this is a fixed title with no selector or state reads.
                androidx.compose.material3.Text(
                    text = "记录变化",
                    style = androidx.compose.material3.MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold
                )
            }
            "files" -> {
                // `maxLines = 1` keeps a long file or directory name from wrapping the top bar
                // onto a second line.
                androidx.compose.material3.Text(
                    text = when {
                        // While a file is being read, its name is shown. If `openFile` is null at
                        // that moment, the default title appears instead of falling through to the
                        // directory check.
                        filesReading -> filesState.value.openFile?.name ?: "学习资料"
                        // Only the last path segment is shown, so `"docs/notes"` becomes
                        // `"notes"`, while a name with no slash such as `"docs"` is returned
                        // whole. A blank directory skips this branch and uses the default title.
                        filesState.value.currentDir.isNotBlank() -> filesState.value.currentDir.substringAfterLast('/')
                        else -> "学习资料"
                    },
                    style = androidx.compose.material3.MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1
                )
            }
            else -> {
                // Reached for every other key, including null. A non-null module shows its label
                // after an 8dp circle filled with `moduleAccent`.
                if (activeModuleInfo != null) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        content = {
                            Box(
                                modifier = Modifier
                                    .size(8.dp)
                                    .background(moduleAccent, CircleShape)
                            )
                            Text(
                                text = activeModuleInfo.label,
                                style = androidx.compose.material3.MaterialTheme.typography.titleLarge,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    )
                } else {
                    // `homeWeekday!!` throws a `NullPointerException` if it is null. Callers must
                    // therefore supply a weekday whenever no module key matches and
                    // `activeModuleInfo` is null.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        content = {
                            Text(
                                text = "有数工具箱",
                                style = androidx.compose.material3.MaterialTheme.typography.titleLarge,
                                fontWeight = FontWeight.SemiBold
                            )
                            Text(
                                text = homeWeekday!!,
                                style = androidx.compose.material3.MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.Medium,
                                color = AppColors.muted
                            )
                        }
                    )
                }
            }
        }
    }
}
