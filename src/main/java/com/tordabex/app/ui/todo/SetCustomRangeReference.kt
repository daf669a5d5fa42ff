/*
 * Passes a start date and an end date, either of which may be null, straight to the view model's
 * setCustomRange.
 */
package com.tordabex.app.ui.todo

import java.time.LocalDate

class SetCustomRangeReference(
    private val viewModel: TodoViewModel,
) : Function2<LocalDate?, LocalDate?, Unit> {
    override fun invoke(
        start: LocalDate?,
        end: LocalDate?,
    ) {
        viewModel.setCustomRange(start, end)
    }
}
