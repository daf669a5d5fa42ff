/*
 * Holds Compose state for the person bar: two flags for the sheets and a nullable person for
 * delete confirmation.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.tordabex.app.data.model.CheckinPerson

class CheckinPersonBarController {
    var showAddPersonSheet by mutableStateOf(false)
    var showManagePersonSheet by mutableStateOf(false)
    /**
     * Null by default, so nothing is pending until a person is assigned.
     */
    var confirmDelete by mutableStateOf<CheckinPerson?>(null)
}
