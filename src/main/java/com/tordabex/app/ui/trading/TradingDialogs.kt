/*
 * Three bottom-sheet forms for the trading screens: one edits a symbol's thresholds, prices and
 * group tags, one creates or edits a buy or sell trade record, and one registers a sell against an
 * existing buy record. Each form keeps its inputs as text state keyed by the object being edited,
 * so showing another object resets the fields. Input is parsed and checked only when
 * HalfScreenSheet's confirm action runs. Valid input is passed as a request object to a caller
 * callback; invalid input means no callback is called.
 */
package com.tordabex.app.ui.trading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.tordabex.app.data.model.CreateTradeRecordRequest
import com.tordabex.app.data.model.CreateTradingSymbolRequest
import com.tordabex.app.data.model.SellTradeActionRequest
import com.tordabex.app.data.model.TradeRecord
import com.tordabex.app.data.model.TradingGroup
import com.tordabex.app.data.model.TradingSymbol
import com.tordabex.app.data.model.UpdateTradeRecordRequest
import com.tordabex.app.data.model.UpdateTradingSymbolRequest
import com.tordabex.app.domain.Formatters
import com.tordabex.app.domain.parseOptionalDouble
import com.tordabex.app.ui.components.HalfScreenSheet
import com.tordabex.app.ui.components.HapticFilterChip
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.theme.AppColors

/**
 * Serves as both the create form and the edit form. A null symbol means create: the fields start
 * empty and confirm calls onSave. A non-null symbol prefills the fields, and confirm calls
 * onUpdate with its id. Both paths build the same values, and the update request copies the create
 * request field by field, so a new field must be added in both places.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SymbolFormSheet(
    symbol: TradingSymbol?,
    groups: List<TradingGroup> = emptyList(),
    onDismiss: () -> Unit,
    onSave: (CreateTradingSymbolRequest) -> Unit,
    onUpdate: (String, UpdateTradingSymbolRequest) -> Unit,
) {
    // Keyed on the symbol object, so passing a different symbol re-initialises the field from it.
    // An empty string stands for an absent number.
    var code by remember(symbol) { mutableStateOf(symbol?.code ?: "") }
    var name by remember(symbol) { mutableStateOf(symbol?.name ?: "") }
    var buyThreshold by remember(symbol) { mutableStateOf(symbol?.buyThreshold?.toString() ?: "") }
    var sellThreshold by remember(symbol) { mutableStateOf(symbol?.sellThreshold?.toString() ?: "") }
    var recentPrice by remember(symbol) { mutableStateOf(symbol?.recentPrice?.toString() ?: "") }
    var historicalHighPrice by remember(symbol) { mutableStateOf(symbol?.historicalHighPrice?.toString() ?: "") }
    var emptyPositionAmount by remember(symbol) { mutableStateOf(symbol?.emptyPositionAmount?.toString() ?: "") }
    // Unlike the text fields, the group selection is keyed only on symbol?.id. It resets when
    // another symbol or create mode is shown, but it keeps the user's picks when the same symbol
    // is replaced by an updated copy.
    var selectedGroupIds by remember(symbol?.id) { mutableStateOf(symbol?.groupIds?.toSet() ?: emptySet()) }
    HalfScreenSheet(
        onDismiss = onDismiss,
        title = if (symbol == null) "添加标的" else "编辑标的",
        onConfirm = {
            if (code.isNotBlank() && name.isNotBlank()) {
                // Confirm does nothing unless both code and name are non-blank. The numeric fields
                // are not checked here: each text goes through parseOptionalDouble, and whatever
                // that returns is sent.
                val selectedGroups = selectedGroupIds.toList()
                val request = CreateTradingSymbolRequest(
                    code = code.trim(),
                    name = name.trim(),
                    buyThreshold = parseOptionalDouble(buyThreshold),
                    sellThreshold = parseOptionalDouble(sellThreshold),
                    recentPrice = parseOptionalDouble(recentPrice),
                    historicalHighPrice = parseOptionalDouble(historicalHighPrice),
                    emptyPositionAmount = parseOptionalDouble(emptyPositionAmount),
                    groupIds = selectedGroups,
                )
                // The mode is chosen by symbol being null, not by a flag, so edit mode always has
                // symbol.id available.
                if (symbol == null) {
                    onSave(request)
                } else {
                    onUpdate(
                        symbol.id,
                        UpdateTradingSymbolRequest(
                            code = request.code,
                            name = request.name,
                            buyThreshold = request.buyThreshold,
                            sellThreshold = request.sellThreshold,
                            recentPrice = request.recentPrice,
                            historicalHighPrice = request.historicalHighPrice,
                            emptyPositionAmount = request.emptyPositionAmount,
                            groupIds = selectedGroups,
                        ),
                    )
                }
            }
        },
    ) {
        OutlinedTextField(
            value = code,
            onValueChange = { code = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("股票/ETF 代码") },
            singleLine = true,
        )
        OutlinedTextField(
            value = name,
            onValueChange = { name = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("标的名称") },
            singleLine = true,
        )
        OutlinedTextField(
            value = buyThreshold,
            onValueChange = { buyThreshold = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("买入阈值") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )
        OutlinedTextField(
            value = sellThreshold,
            onValueChange = { sellThreshold = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("卖出阈值") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )
        OutlinedTextField(
            value = recentPrice,
            onValueChange = { recentPrice = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("最近价格") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )
        OutlinedTextField(
            value = historicalHighPrice,
            onValueChange = { historicalHighPrice = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("历史新高") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )
        OutlinedTextField(
            value = emptyPositionAmount,
            onValueChange = { emptyPositionAmount = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("空仓投入金额") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )
        // The chip section is hidden when there are no groups. selectedGroupIds still keeps
        // whatever was loaded from the symbol and is still sent on confirm.
        if (groups.isNotEmpty()) {
            Text("分组标签", style = MaterialTheme.typography.labelLarge, color = AppColors.textSecondary)
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                groups.forEach { group ->
                    val selected = group.id in selectedGroupIds
                    HapticFilterChip(
                        selected = selected,
                        onClick = {
                            selectedGroupIds = if (selected) {
                                // Toggling uses set arithmetic, so an id can never appear twice.
                                // For example, with {a} selected, tapping b gives {a, b}, and then
                                // tapping a gives {b}.
                                selectedGroupIds - group.id
                            } else {
                                selectedGroupIds + group.id
                            }
                        },
                        label = { Text(group.name) },
                    )
                }
            }
        }
        // Holding quantity and principal are shown read-only in edit mode only. They are not part
        // of either request.
        symbol?.let {
            Text(
                "持仓数量: ${Formatters.whole(it.quantity)}",
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                "持仓本金: ${Formatters.whole(it.holdingPrincipal)}",
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Creates a trade record for symbolId when record is null, and edits the record otherwise. The
 * side ("buy" or "sell") decides which reason presets, result codes and fields apply. Confirm
 * parses and checks the inputs, then calls onCreate or onUpdate.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TradeRecordSheet(
    symbolId: String,
    buyReasons: List<String>,
    sellReasons: List<String>,
    record: TradeRecord?,
    onDismiss: () -> Unit,
    onCreate: (CreateTradeRecordRequest) -> Unit,
    onUpdate: (String, UpdateTradeRecordRequest) -> Unit,
) {
    // A new record starts on the buy side.
    var side by remember(record) { mutableStateOf(record?.side ?: "buy") }
    var price by remember(record) { mutableStateOf(record?.price?.toString() ?: "") }
    var quantity by remember(record) { mutableStateOf(record?.quantity?.toString() ?: "") }
    var plannedSellPrice by remember(record) { mutableStateOf(record?.plannedSellPrice?.toString() ?: "") }
    // Reason and result are keyed on side as well as record. A side change rebuilds them: they get
    // the record's stored values when the new side matches the record's side, and empty otherwise.
    // So switching an edited sell record to buy and back restores its reason. Tapping the chip
    // that is already selected leaves side unchanged, so that tap's reset to "" sticks.
    var reason by remember(record, side) { mutableStateOf(if (record?.side == side) record?.reason.orEmpty() else "") }
    var result by remember(record, side) { mutableStateOf(if (record?.side == side) record?.result.orEmpty() else "") }
    // The result options pair a stored code with a label. The empty code means "no evaluation" and
    // is sent as null.
    val reasonOptions = if (side == "buy") buyReasons else sellReasons
    val resultOptions = if (side == "buy") {
        listOf("" to "暂不评价", "buy_early" to "买早了", "buy_good" to "买的好")
    } else {
        listOf("" to "暂不评价", "sell_early" to "卖早了", "sell_good" to "卖的好")
    }
    // On confirm, price and quantity must parse and be greater than 0, and reason must be
    // non-blank. Otherwise the lambda returns early and no callback runs.
    HalfScreenSheet(
        onDismiss = onDismiss,
        title = if (record == null) "添加交易记录" else "编辑交易记录",
        onConfirm = {
            val priceValue = price.toDoubleOrNull() ?: return@HalfScreenSheet
            val quantityValue = quantity.toDoubleOrNull() ?: return@HalfScreenSheet
            if (priceValue <= 0 || quantityValue <= 0 || reason.isBlank()) return@HalfScreenSheet
            val plannedSellPriceValue = plannedSellPrice.toDoubleOrNull()
            if (side == "buy" && plannedSellPrice.isNotBlank() && (plannedSellPriceValue == null || plannedSellPriceValue <= 0)) {
                // A buy with a non-blank planned sell price that fails to parse or is at most 0
                // (for example "abc" or "0") is rejected. A blank field simply means no planned
                // price.
                return@HalfScreenSheet
            }
            val sanitizedPlannedSellPrice = if (side == "buy" && plannedSellPriceValue != null && plannedSellPriceValue > 0) {
                // Only a buy keeps a positive planned sell price.
                plannedSellPriceValue
            } else {
                // Sells always send null here, even if the text state still held something.
                null
            }
            val tradedAt = java.time.ZonedDateTime.now(
                java.time.ZoneId.of("Asia/Shanghai"),
            ).toInstant().toString()
            val resultValue = result.ifBlank { null }
            if (record == null) {
                // Only creation sends tradedAt. ZonedDateTime.now(zone).toInstant() is the same
                // instant for any zone, and Instant.toString() prints it in UTC with a trailing Z,
                // so the Shanghai zone does not change the value.
                onCreate(
                    CreateTradeRecordRequest(
                        symbolId = symbolId,
                        side = side,
                        tradedAt = tradedAt,
                        price = priceValue,
                        quantity = quantityValue,
                        reason = reason,
                        result = resultValue,
                        plannedSellPrice = sanitizedPlannedSellPrice,
                    ),
                )
            } else {
                // The update request has no tradedAt field, so the timestamp computed above is
                // used only on create.
                onUpdate(
                    record.id,
                    UpdateTradeRecordRequest(
                        side = side,
                        price = priceValue,
                        quantity = quantityValue,
                        reason = reason,
                        result = resultValue,
                        plannedSellPrice = sanitizedPlannedSellPrice,
                    ),
                )
            }
        },
    ) {
        // Both chips clear reason and result so that presets from the other side are not carried
        // over. The sell chip also clears plannedSellPrice, which applies only to buys.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            HapticFilterChip(
                selected = side == "buy",
                onClick = {
                    side = "buy"
                    reason = ""
                    result = ""
                },
                label = { Text("买入") },
            )
            HapticFilterChip(
                selected = side == "sell",
                onClick = {
                    side = "sell"
                    reason = ""
                    result = ""
                    plannedSellPrice = ""
                },
                label = { Text("卖出") },
            )
        }
        OutlinedTextField(
            value = price,
            onValueChange = { price = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("价格") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )
        OutlinedTextField(
            value = quantity,
            onValueChange = { quantity = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("数量") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )
        // The planned sell price field is shown only for buys, matching the check on confirm.
        if (side == "buy") {
            OutlinedTextField(
                value = plannedSellPrice,
                onValueChange = { plannedSellPrice = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("计划卖出价格") },
                supportingText = { Text("可选") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
            )
        }
        // The expanded flag is remembered without a key, so it survives side changes; only the
        // menu's contents switch.
        var reasonExpanded by remember { mutableStateOf(false) }
        ExposedDropdownMenuBox(
            expanded = reasonExpanded,
            onExpandedChange = { reasonExpanded = it },
        ) {
            // Reason is free text. Picking a preset replaces the whole text with that option.
            OutlinedTextField(
                value = reason,
                onValueChange = { reason = it },
                modifier = Modifier.menuAnchor().fillMaxWidth(),
                label = { Text("理由") },
                singleLine = false,
            )
            // With no presets for the current side, no menu is drawn, and the field still accepts
            // typing.
            if (reasonOptions.isNotEmpty()) {
                ExposedDropdownMenu(expanded = reasonExpanded, onDismissRequest = { reasonExpanded = false }) {
                    reasonOptions.forEach { option ->
                        DropdownMenuItem(
                            text = { Text(option) },
                            onClick = {
                                reason = option
                                reasonExpanded = false
                            },
                        )
                    }
                }
            }
        }
        var resultExpanded by remember { mutableStateOf(false) }
        ExposedDropdownMenuBox(
            expanded = resultExpanded,
            onExpandedChange = { resultExpanded = it },
        ) {
            // The field shows the label for the stored code. A code not in the current options
            // displays as "暂不评价", but result keeps that code and it is still sent on confirm.
            OutlinedTextField(
                value = resultOptions.find { it.first == result }?.second ?: "暂不评价",
                onValueChange = {},
                modifier = Modifier.menuAnchor().fillMaxWidth(),
                label = { Text("点评") },
                readOnly = true,
                singleLine = true,
            )
            ExposedDropdownMenu(expanded = resultExpanded, onDismissRequest = { resultExpanded = false }) {
                resultOptions.forEach { option ->
                    DropdownMenuItem(
                        text = { Text(option.second) },
                        onClick = {
                            result = option.first
                            resultExpanded = false
                        },
                    )
                }
            }
        }
    }
}

/**
 * Records or edits the sell part of a buy record. Confirm checks the price and quantity and calls
 * onSave with a SellTradeActionRequest. When the record already has a sell action and onClear is
 * given, a button offers to remove it.
 */
@Composable
fun SellActionSheet(
    buyRecord: TradeRecord,
    onDismiss: () -> Unit,
    onSave: (SellTradeActionRequest) -> Unit,
    onClear: (() -> Unit)? = null,
) {
    // The price is prefilled from the recorded sell price, then the planned sell price, then left
    // empty. The state is keyed on the record id and its sellPrice, so a refreshed value resets
    // the field.
    var sellPrice by remember(buyRecord.id, buyRecord.sellPrice) {
        mutableStateOf(buyRecord.sellPrice?.toString() ?: buyRecord.plannedSellPrice?.toString().orEmpty())
    }
    // The quantity is prefilled from the recorded sell quantity, and otherwise from the whole buy
    // quantity.
    var sellQuantity by remember(buyRecord.id, buyRecord.sellQuantity) {
        mutableStateOf(buyRecord.sellQuantity?.toString() ?: buyRecord.quantity.toString())
    }
    // Confirm needs a parsed price above 0 and a quantity above 0 and no more than the buy
    // quantity. For a buy of 100, entering 150 does nothing, while 100 or 40 is accepted. soldAt
    // keeps the record's existing value when there is one, so only the first registration stamps
    // the current instant.
    HalfScreenSheet(
        onDismiss = onDismiss,
        title = if (buyRecord.hasSellAction) "编辑卖出" else "登记卖出",
        onConfirm = {
            val priceValue = sellPrice.toDoubleOrNull() ?: return@HalfScreenSheet
            val quantityValue = sellQuantity.toDoubleOrNull() ?: return@HalfScreenSheet
            if (priceValue <= 0 || quantityValue <= 0 || quantityValue > buyRecord.quantity) return@HalfScreenSheet
            val sanitizedSoldAt = java.time.ZonedDateTime.now(
                java.time.ZoneId.of("Asia/Shanghai"),
            ).toInstant().toString()
            onSave(
                SellTradeActionRequest(
                    sellPrice = priceValue,
                    sellQuantity = quantityValue,
                    soldAt = buyRecord.soldAt ?: sanitizedSoldAt,
                ),
            )
        },
    ) {
        // The buy price and quantity are shown for reference. Formatters.price and
        // Formatters.amount only format them for display.
        Text(
            "买入 ${Formatters.price(buyRecord.price)} × ${Formatters.amount(buyRecord.quantity)}",
            style = MaterialTheme.typography.bodyMedium,
            color = AppColors.textSecondary,
        )
        // The planned sell price line appears only when the buy record has one.
        buyRecord.plannedSellPrice?.let {
            Text(
                "计划卖出 ${Formatters.price(it)}",
                style = MaterialTheme.typography.bodySmall,
                color = AppColors.tradingAccent,
            )
        }
        OutlinedTextField(
            value = sellPrice,
            onValueChange = { sellPrice = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("卖出价格") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )
        // The "最多" hint shows the same upper bound that confirm enforces.
        OutlinedTextField(
            value = sellQuantity,
            onValueChange = { sellQuantity = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("卖出数量") },
            supportingText = { Text("最多 ${Formatters.amount(buyRecord.quantity)}") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )
        // The clear button appears only for an existing sell action and only when the caller
        // supplies onClear. The tap goes straight to onClear with no confirmation.
        if (buyRecord.hasSellAction && onClear != null) {
            HapticTextButton(
                onClick = onClear,
                colors = androidx.compose.material3.ButtonDefaults.textButtonColors(
                    contentColor = MaterialTheme.colorScheme.error,
                ),
            ) { Text("取消记录卖出") }
        }
    }
}
