package com.tordabex.app.ui.accounting

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.tordabex.app.ui.components.HapticTextButton

internal class TopBarActionContent(private val showRecordPicker: MutableState<Boolean>) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        // Skipped when unchanged and skipping is allowed.
        if (changed and 0x51 != 16 || composer.skipping.not()) {
            composer.startReplaceableGroup(-1767201937)
            // The action is created once and remembered, with no check on showRecordPicker. A
            // different state object passed later would still get the old action.
            val showAction = composer.rememberedValue().let {
                if (it !== Composer.Companion.Empty) return@let it
                ShowRecordPickerAction(showRecordPicker).also(composer::updateRememberedValue)
            }
            composer.endReplaceableGroup()
            HapticTextButton(showAction as Function0<Unit>, null, false, null, `ComposableSingletons$AccountingContactsUiKt`.`lambda-6`, composer, 24582, 14)
        } else composer.skipToGroupEnd()
    }
}
