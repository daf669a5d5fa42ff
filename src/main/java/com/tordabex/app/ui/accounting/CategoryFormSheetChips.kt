package com.tordabex.app.ui.accounting

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.tordabex.app.ui.components.FlowFilterChip

internal class CategoryFormSheetChips(private val categoryType: MutableState<String>) : (Composer, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(c: Composer, changed: Int) {
        // Runs the body unless the changed bits say nothing changed and the composer allows
        // skipping.
        if ((changed and 0b1011) != 0b0010 || !c.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-1660922891, changed, -1, "com.tordabex.app.ui.accounting.CategoryFormSheet.<anonymous>.<anonymous> (AccountingScreen.kt:2083)")
            }
            // Exact match, so any value other than "expense" leaves this chip unselected.
            val expenseSelected = CategoryFormSheetLambda205(categoryType) == "expense"
            c.startReplaceableGroup(2105795387)
            val expenseChanged = c.changed(categoryType)
            var onExpenseClick = c.rememberedValue()
            // Rebuild the click lambda only when categoryType changed; otherwise the chip keeps
            // the same callback instance.
            if (expenseChanged || onExpenseClick == Composer.Empty) {
                onExpenseClick = { CategoryFormSheetLambda206(categoryType, "expense") }
                c.updateRememberedValue(onExpenseClick)
            }
            c.endReplaceableGroup()
            FlowFilterChip(
                expenseSelected,
                onExpenseClick as () -> Unit,
                `ComposableSingletons$AccountingScreenKt`.INSTANCE.`getLambda_58$app_xiaomiRelease`(),
                null,
                c,
                0x180,
                0b1000
            )
            // If categoryType is neither "expense" nor "income", both chips show unselected.
            val incomeSelected = CategoryFormSheetLambda205(categoryType) == "income"
            c.startReplaceableGroup(2105795515)
            val incomeChanged = c.changed(categoryType)
            var onIncomeClick = c.rememberedValue()
            if (incomeChanged || onIncomeClick == Composer.Empty) {
                onIncomeClick = { CategoryFormSheetLambda206(categoryType, "income") }
                c.updateRememberedValue(onIncomeClick)
            }
            c.endReplaceableGroup()
            FlowFilterChip(
                incomeSelected,
                onIncomeClick as () -> Unit,
                `ComposableSingletons$AccountingScreenKt`.INSTANCE.`getLambda_59$app_xiaomiRelease`(),
                null,
                c,
                0x180,
                0b1000
            )
            if (isTraceInProgress()) {
                traceEventEnd()
                return
            }
            return
        }
        // Skipping keeps the chips from the previous composition.
        c.skipToGroupEnd()
    }
}
