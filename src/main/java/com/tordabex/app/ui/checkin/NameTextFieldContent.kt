package com.tordabex.app.ui.checkin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.tordabex.app.ui.components.bringIntoViewOnFocus
import com.tordabex.app.ui.theme.appTextFieldColors

/**
 * Single-line name input. Its text decides whether the save button is enabled, which stays
 * disabled while this value is blank.
 */
private class NameTextFieldContent(private val name: androidx.compose.runtime.MutableState<String>) :
    Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(p1: ColumnScope, p2: Composer, p3: Int) {
        OutlinedTextField(
            value = name.value,
            onValueChange = NameFieldChangeHandler(name),
            modifier = Modifier.fillMaxWidth().bringIntoViewOnFocus(),
            label = `ComposableSingletons$CheckinScreenKt`.`lambda-2`,
            placeholder = `ComposableSingletons$CheckinScreenKt`.`lambda-3`,
            leadingIcon = `ComposableSingletons$CheckinScreenKt`.`lambda-4`,
            singleLine = true,
            colors = appTextFieldColors()
        )
    }
}
