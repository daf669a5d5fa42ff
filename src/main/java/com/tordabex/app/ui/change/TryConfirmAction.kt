package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/** 提交按钮点击：带上 sheet 状态调用 [tryConfirm]。 */
internal fun tryConfirmAction(
    canApply: Boolean,
    sheetOptions: SnapshotStateList<String>,
    onApply: (String, String, String, Double?, Double?, Boolean, String?, List<String>) -> Unit,
    sheetNormalMin: MutableState<String>,
    sheetNormalMax: MutableState<String>,
    sheetType: MutableState<String>,
    rangeError: MutableState<String?>,
    sheetDefaultValue: MutableState<String>,
    sheetName: MutableState<String>,
    sheetUnit: MutableState<String>,
    sheetShowOnHome: MutableState<Boolean>,
): () -> Unit = {
    tryConfirm(
        canApply = canApply,
        sheetOptions = sheetOptions,
        onApply = onApply,
        sheetNormalMin = sheetNormalMin,
        sheetNormalMax = sheetNormalMax,
        sheetType = sheetType,
        rangeError = rangeError,
        sheetDefaultValue = sheetDefaultValue,
        sheetName = sheetName,
        sheetUnit = sheetUnit,
        sheetShowOnHome = sheetShowOnHome,
    )
}
