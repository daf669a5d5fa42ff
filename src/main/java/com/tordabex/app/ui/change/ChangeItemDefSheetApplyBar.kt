/*
 * Renders the sheet's bottom save bar; its action passes the onApply callback and every sheet
 * state holder to tryConfirm. canApply is a plain Boolean fixed when the bar is built, while the
 * other inputs are MutableState or SnapshotStateList holders passed by reference.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import com.tordabex.app.ui.components.FormBottomSaveBar

internal class ChangeItemDefSheetApplyBar(
    private val canApply: Boolean,
    private val accent: Color,
    private val sheetNormalMin: MutableState<String>,
    private val sheetNormalMax: MutableState<String>,
    private val sheetOptions: SnapshotStateList<String>,
    private val sheetType: MutableState<String>,
    private val sheetDefaultValue: MutableState<String>,
    private val onApply: (
        name: String, unit: String, type: String,
        normalMin: Double?, normalMax: Double?,
        showOnHome: Boolean, defaultValue: String?, selectOptions: List<String>,
    ) -> Unit,
    private val sheetName: MutableState<String>,
    private val sheetUnit: MutableState<String>,
    private val sheetShowOnHome: MutableState<Boolean>,
    private val rangeError: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        FormBottomSaveBar(
            false,
            canApply,
            accent,
            {
        // Since the holders go in by reference, the values present at click time are used, not
        // those from construction. The argument order here differs from the constructor's, so
        // check it against tryConfirm's signature when adding a field.
        tryConfirm(
            canApply, sheetOptions, onApply, sheetNormalMin, sheetNormalMax, sheetType, rangeError, sheetDefaultValue, sheetName, sheetUnit, sheetShowOnHome
        )
    },
            "确认",
        )
    }
}
