/*
 * Keeps per-user trading screen UI state in a private SharedPreferences file: collapsed cards,
 * auto-update opt-outs, the selected group, the list view mode and the last price batch log. Each
 * key gets a suffix with the user id, which AuthStore supplies on every call, or "guest" if there
 * is none. Switching accounts therefore moves to a separate set of values without clearing any.
 * Set updates read the stored set, change a copy and write it back asynchronously with apply.
 */
package com.tordabex.app.data

import android.content.Context
import android.content.SharedPreferences
import com.tordabex.app.data.model.PriceBatchUpdateLog
import com.google.gson.Gson

class TradingUiStore(context: Context) {
    private val appContext = context.applicationContext
    private val prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    fun isCardCollapsed(symbolId: String): Boolean {
        return collapsedIds().contains(symbolId)
    }

    fun setCardCollapsed(symbolId: String, collapsed: Boolean) {
        // Works on a fresh mutable copy. Adding an id that is already present, or removing one
        // that is absent, leaves the contents as they were but still rewrites the key.
        val next = collapsedIds().toMutableSet()
        if (collapsed) {
            next.add(symbolId)
        } else {
            next.remove(symbolId)
        }
        prefs.edit().putStringSet(collapsedKey(), next).apply()
    }

    /** 已保存的选定分组；空白视为未选择。 */
    fun selectedGroupId(): String? =
        prefs.getString(selectedGroupKey(), null)?.takeIf { it.isNotBlank() }

    fun setSelectedGroupId(groupId: String?) {
        // A null id is stored as an empty string, and selectedGroupId reads that back as null.
        // Clearing a selection keeps the key instead of removing it.
        prefs.edit().putString(selectedGroupKey(), groupId.orEmpty()).apply()
    }

    fun listViewMode(): TradingListViewMode {
        return TradingListViewMode.fromStored(prefs.getString(listViewModeKey(), null))
    }

    fun setListViewMode(mode: TradingListViewMode) {
        // Saves the constant's name, and listViewMode later passes that string to fromStored.
        prefs.edit().putString(listViewModeKey(), mode.name).apply()
    }

    fun isAutoUpdateDisabled(symbolId: String): Boolean =
        autoUpdateDisabledIds().contains(symbolId)

    fun setAutoUpdateDisabled(symbolId: String, disabled: Boolean) {
        val next = autoUpdateDisabledIds().toMutableSet()
        if (disabled) {
            next.add(symbolId)
        } else {
            next.remove(symbolId)
        }
        prefs.edit().putStringSet(autoUpdateDisabledKey(), next).apply()
    }

    /**
     * Returns null when nothing is saved, the text is blank, Gson throws or gives null, or
     * updatedAtMillis is zero or less. A corrupt or empty entry reads as no log.
     */
    fun lastPriceBatchLog(): PriceBatchUpdateLog? =
        prefs.getString(priceBatchLogKey(), null)
            ?.takeIf { it.isNotBlank() }
            ?.let { saved ->
                runCatching { gson.fromJson(saved, PriceBatchUpdateLog::class.java) }.getOrNull()
            }
            ?.takeIf { it.updatedAtMillis > 0 }

    fun saveLastPriceBatchLog(log: PriceBatchUpdateLog) {
        // Saved as JSON under the current user's key, replacing any earlier log for that user.
        prefs.edit().putString(priceBatchLogKey(), gson.toJson(log)).apply()
    }

    private fun collapsedIds(): Set<String> =
        prefs.getStringSet(collapsedKey(), emptySet())?.toSet() ?: emptySet()

    private fun collapsedKey(): String {
        // The user id is read again on every call, so each read and write goes to whoever is
        // signed in at that moment. Blank and missing ids share the "guest" slot.
        val userId = AuthStore(appContext).getUserId()?.takeIf { it.isNotBlank() } ?: "guest"
        return "${KEY_COLLAPSED_SYMBOLS}_$userId"
    }

    private fun selectedGroupKey(): String {
        val userId = AuthStore(appContext).getUserId()?.takeIf { it.isNotBlank() } ?: "guest"
        return "${KEY_SELECTED_GROUP}_$userId"
    }

    private fun listViewModeKey(): String {
        val userId = AuthStore(appContext).getUserId()?.takeIf { it.isNotBlank() } ?: "guest"
        return "${KEY_LIST_VIEW_MODE}_$userId"
    }

    private fun autoUpdateDisabledIds(): Set<String> =
        prefs.getStringSet(autoUpdateDisabledKey(), emptySet())?.toSet() ?: emptySet()

    private fun autoUpdateDisabledKey(): String {
        val userId = AuthStore(appContext).getUserId()?.takeIf { it.isNotBlank() } ?: "guest"
        return "${KEY_AUTO_UPDATE_DISABLED}_$userId"
    }

    private fun priceBatchLogKey(): String {
        val userId = AuthStore(appContext).getUserId()?.takeIf { it.isNotBlank() } ?: "guest"
        return "${KEY_PRICE_BATCH_LOG}_$userId"
    }

    companion object {
        private const val PREFS_NAME = "assistant_trading_ui"
        private const val KEY_COLLAPSED_SYMBOLS = "collapsed_symbol_ids"
        private const val KEY_SELECTED_GROUP = "selected_group_id"
        private const val KEY_LIST_VIEW_MODE = "list_view_mode"
        private const val KEY_AUTO_UPDATE_DISABLED = "auto_update_disabled_ids"
        private const val KEY_PRICE_BATCH_LOG = "last_price_batch_log"
        /**
         * Public, unlike the key names: 5_000 ms is five seconds.
         */
        const val BATCH_PRICE_INTERVAL_MS = 5_000L
    }
}
