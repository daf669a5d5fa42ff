package com.tordabex.app.ui.accounting

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer

internal class DetailBackButton(private val onBack: () -> Unit) : Function2<Composer, Int, Unit> {
    /**
     * Back icon button that calls onBack. It is skipped when unchanged and skipping is allowed.
     */
    override fun invoke(composer: Composer, changed: Int) {
        if (changed and 0xb != 2 || composer.skipping.not()) IconButton(onBack, null, false, null, null, `ComposableSingletons$AccountingContactsUiKt`.`lambda-5`, composer, 196608, 30)
        else composer.skipToGroupEnd()
    }
}
