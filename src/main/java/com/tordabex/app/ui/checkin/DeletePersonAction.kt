/*
 * Binds one person to onDelete so a no-argument handler can pass that person on.
 */
package com.tordabex.app.ui.checkin

import com.tordabex.app.data.model.CheckinPerson

private class DeletePersonAction(
    private val onDelete: (CheckinPerson) -> Unit,
    private val person: CheckinPerson
) : () -> Unit {
    override fun invoke() {
        onDelete(person)
    }
}
