/*
 * Keeps a draft change item's editable fields as Compose state, so any screen reading a field
 * recomposes when it changes. Constructor values only seed that state, and later edits go through
 * the mutable properties. A non-null id marks an item that already exists, while localKey gives
 * every draft, new or existing, its own random key.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.UUID

/** 编辑表单内一条变化事项草稿（支持新增与已有项编辑）。 */
internal class EditableChangeItem(
    val id: String? = null,
    val localKey: String = UUID.randomUUID().toString(),
    name: String = "",
    itemType: String = "number",
    unit: String = "",
    normalMin: Double? = null,
    normalMax: Double? = null,
    showOnHome: Boolean = true,
    defaultValue: String? = null,
    options: List<String> = emptyList(),
) {
    var name by mutableStateOf(name)
    var itemType by mutableStateOf(itemType)
    var unit by mutableStateOf(unit)
    var normalMin by mutableStateOf(normalMin)
    var normalMax by mutableStateOf(normalMax)
    var showOnHome by mutableStateOf(showOnHome)
    var defaultValue by mutableStateOf(defaultValue)
    var options by mutableStateOf(options)

    /**
     * True only for an existing item whose type is image or multi_select; for example, a new image
     * draft with a null id is not locked.
     */
    val typeLocked: Boolean
        get() = id != null && (itemType == "image" || itemType == "multi_select")
}
