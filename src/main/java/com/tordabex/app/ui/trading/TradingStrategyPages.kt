package com.tordabex.app.ui.trading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.TradingSymbol
import com.tordabex.app.ui.components.EmptyBox
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.components.ModuleCard
import com.tordabex.app.ui.components.clickableWithHaptic
import com.tordabex.app.ui.components.showSoftToast
import com.tordabex.app.ui.theme.AppColors
import com.tordabex.app.ui.theme.appTextFieldColors
import kotlinx.coroutines.CoroutineScope

/** "1. text", "2、text", "3) text": the number and the text. */
internal val numberedLineRegex = Regex("""^(\d+)\s*[.．、)）]\s*(.*)$""")

/** A strategy text as the view pages show it: blank lines dropped, each line numbered, a section or plain. */
internal fun parseStrategyLines(text: String?): List<StrategyLine> =
    text.orEmpty().lines().map(TrimLineEnd).filter(NonBlankLine).map(ParsedStrategyLine)

@Composable
private fun StrategyLines(lines: List<StrategyLine>) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        lines.forEach { line ->
            when (line) {
                is StrategyLine.Numbered -> Row {
                    Text("${line.index}.", fontWeight = FontWeight.SemiBold, color = AppColors.tradingAccent, modifier = Modifier.padding(end = 6.dp))
                    Text(line.text)
                }
                is StrategyLine.Section -> Text(line.title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 6.dp))
                is StrategyLine.Plain -> Text(line.text)
            }
        }
    }
}

/** A strategy text in brief: tap to open it, or unfold it in place. */
@Composable
fun StrategyRemarkPreviewCard(
    remark: String?,
    onOpen: () -> Unit,
    title: String = "策略备注",
    emptyText: String = "暂无策略备注，点击查看",
) {
    val expanded = remember { mutableStateOf(false) }
    ModuleCard(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.fillMaxWidth()) {
            Text(title, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f).padding(top = 12.dp))
            if (!remark.isNullOrBlank()) {
                HapticTextButton(onClick = remember { StrategyRemarkPreviewCardToggle(expanded) }) {
                    Text(if (expanded.value) "收起" else "展开")
                }
            }
        }
        Text(
            text = remark?.takeIf { it.isNotBlank() } ?: emptyText,
            modifier = Modifier.fillMaxWidth().clickableWithHaptic(onClick = onOpen),
            color = if (remark.isNullOrBlank()) AppColors.muted else AppColors.textPrimary,
            style = MaterialTheme.typography.bodyMedium,
            maxLines = if (expanded.value) Int.MAX_VALUE else 3,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun StrategyPageScaffold(
    title: String,
    navigationIcon: @Composable () -> Unit,
    actions: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
    content: @Composable () -> Unit,
) {
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = navigationIcon,
                actions = actions,
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.95f)),
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
        ) { content() }
    }
}

@Composable
fun TradingOverallStrategyViewPage(state: TradingUiState, viewModel: TradingViewModel) {
    val lines = parseStrategyLines(state.data?.overallStrategy)
    StrategyPageScaffold(
        title = "总交易策略",
        navigationIcon = { OverallStrategyViewBackButton { viewModel.closeOverallStrategyView() }() },
        actions = { with(OverallStrategyViewEditAction { viewModel.openOverallStrategyEdit() }) { invoke() } },
    ) {
        if (lines.isEmpty()) EmptyBox("暂无总交易策略，点击右上角编辑") else StrategyLines(lines)
    }
}

@Composable
fun TradingOverallStrategyEditPage(
    state: TradingUiState,
    viewModel: TradingViewModel,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    val text = remember { mutableStateOf(state.data?.overallStrategy.orEmpty()) }
    val saving = remember { mutableStateOf(false) }
    val onSave: (String) -> Unit = { value ->
        saving.value = true
        viewModel.updateOverallStrategy(value) { msg ->
            saving.value = false
            showSoftToast(scope, snackbarHostState, msg)
            if (msg == "总交易策略已更新") viewModel.openOverallStrategyView()
        }
    }
    val change = OverallStrategyEditTextChange(text)
    StrategyPageScaffold(
        title = "编辑总交易策略",
        navigationIcon = { OverallStrategyEditBackButton({ viewModel.closeOverallStrategyEdit() }, saving.value)() },
        actions = { with(OverallStrategyEditTopBarActions(onSave, text, saving.value)) { invoke() } },
    ) {
        OutlinedTextField(
            value = text.value,
            onValueChange = { change(it) },
            modifier = Modifier.fillMaxWidth().heightIn(min = 240.dp),
            label = { Text("每行一条；以数字加点开头为编号，以冒号结尾为小节") },
            colors = appTextFieldColors(),
        )
    }
}

@Composable
fun TradingRemarkViewPage(symbol: TradingSymbol, viewModel: TradingViewModel) {
    val lines = parseStrategyLines(symbol.strategyRemark)
    StrategyPageScaffold(
        title = "策略备注 · ${symbol.name}",
        navigationIcon = { StrategyRemarkViewBackButton { viewModel.closeRemarkView() }() },
        actions = { StrategyRemarkViewPageEditAction { viewModel.openRemarkEdit() } },
    ) {
        if (lines.isEmpty()) EmptyBox("暂无策略备注，点击右上角编辑") else StrategyLines(lines)
    }
}

@Composable
fun TradingRemarkEditPage(
    symbol: TradingSymbol,
    viewModel: TradingViewModel,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    val remark = remember(symbol.id) { mutableStateOf(symbol.strategyRemark.orEmpty()) }
    val saving = remember { mutableStateOf(false) }
    val onSave: (String) -> Unit = { value ->
        saving.value = true
        viewModel.updateStrategyRemark(symbol.id, value) { msg ->
            saving.value = false
            showSoftToast(scope, snackbarHostState, msg)
            if (msg == "策略备注已更新") viewModel.openRemarkView()
        }
    }
    val change = StrategyRemarkEditTextChange(remark)
    StrategyPageScaffold(
        title = "编辑策略备注 · ${symbol.name}",
        navigationIcon = { StrategyRemarkEditBackButton({ viewModel.closeRemarkEdit() }, saving.value)() },
        actions = { with(StrategyRemarkEditTopBarActions(onSave, remark, saving.value)) { invoke() } },
    ) {
        OutlinedTextField(
            value = remark.value,
            onValueChange = { change(it) },
            modifier = Modifier.fillMaxWidth().heightIn(min = 240.dp),
            label = { Text("策略备注") },
            colors = appTextFieldColors(),
        )
    }
}
