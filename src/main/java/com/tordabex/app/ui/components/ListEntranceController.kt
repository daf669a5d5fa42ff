/*
 * Holds the single Compose-observed visibility flag that every list entrance item animates toward.
 */
package com.tordabex.app.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class ListEntranceController {
    var visible by mutableStateOf(false)
}
