package com.tordabex.app.ui.accounting

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.tordabex.app.ui.components.HapticIconButton

/** CategoryManagePage: 返回按钮 */
internal class CategoryManageBackButton(private val onBack: () -> Unit) : (Composer, Int) -> Unit {
    override fun invoke(c: Composer, changed: Int) {
        // Redraws the button unless the inputs are unchanged and the composer allows skipping.
        if ((changed and 0b1011) != 0b0010 || !c.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-1073026244, changed, -1, "com.tordabex.app.ui.accounting.CategoryManagePage.<anonymous>.<anonymous> (AccountingScreen.kt:1232)")
            }
            HapticIconButton(onBack, null, false, `ComposableSingletons$AccountingScreenKt`.INSTANCE.`getLambda_29$app_xiaomiRelease`(), c, 0xc00, 0b110)
            if (isTraceInProgress()) {
                traceEventEnd()
                return
            }
            return
        }
        // Skipping keeps the button composed last time.
        c.skipToGroupEnd()
    }
}
