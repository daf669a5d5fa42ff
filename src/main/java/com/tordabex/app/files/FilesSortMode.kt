package com.tordabex.app.files

/** How the files module orders a folder's entries; storageKey is what SettingsStore keeps. */
enum class FilesSortMode(val storageKey: String) {
    NEWEST_FIRST("newest_first"),
    OLDEST_FIRST("oldest_first"),
    BY_NAME("by_name");

    companion object {
        /** Unknown or blank keys read as the default, newest first. */
        fun fromStorage(key: String?): FilesSortMode = entries.firstOrNull { it.storageKey == key } ?: NEWEST_FIRST
    }
}
