package com.tordabex.app.ui.accounting

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.tordabex.app.data.model.AccountingCategory
import com.tordabex.app.ui.components.HapticIconButton

/** CategoryManagePage: 顶部栏操作 - 打开不带分类的表单 */
internal class CategoryManageTopBarActions(
    private val editingCategory: MutableState<AccountingCategory?>,
    private val showForm: MutableState<Boolean>,
) : (RowScope, Composer, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(topAppBar: RowScope, c: Composer, changed: Int) {
        // The mask differs from the single-argument lambdas because this one also receives a
        // RowScope.
        if ((changed and 0x51) != 0x10 || !c.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(1743489189, changed, -1, "com.tordabex.app.ui.accounting.CategoryManagePage.<anonymous>.<anonymous> (AccountingScreen.kt:1237)")
            }
            c.startReplaceableGroup(154727344)
            var rememberedValue = c.rememberedValue()
            // Remembered once with no key, because the captured state holders never change for
            // this instance and are only read on click.
            if (rememberedValue == Composer.Empty) {
                // Passing null opens the form for a new category instead of editing one.
                val rememberedValue2: () -> Unit = { CategoryManagePageOpenForm108(editingCategory, showForm, null) }
                c.updateRememberedValue(rememberedValue2)
                rememberedValue = rememberedValue2
            }
            c.endReplaceableGroup()
            HapticIconButton(rememberedValue as () -> Unit, null, false, `ComposableSingletons$AccountingScreenKt`.INSTANCE.`getLambda_30$app_xiaomiRelease`(), c, 0xc06, 0b110)
            if (isTraceInProgress()) {
                traceEventEnd()
                return
            }
            return
        }
        c.skipToGroupEnd()
    }
}
