/*
 * Builds a lazy-list key function that maps each index to its record's id.
 */
package com.tordabex.app.ui.change

import com.tordabex.app.data.model.ChangeRecord

internal fun changeRecordIdKey(records: List<ChangeRecord>): (Int) -> Any = { records[it].id }
