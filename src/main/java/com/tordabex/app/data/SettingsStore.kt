/*
 * Stores app preferences in one private SharedPreferences file, and every setter saves with
 * apply(). Home module layouts are per user: their keys end with the logged-in user id, looked up
 * through AuthStore on each call, or with "guest" when there is none. A logged-in user with no
 * layout of their own gets the old global layout copied in once. The file sort mode is kept twice,
 * as a mode string and as an older newest-first flag. Reads prefer the string and fall back to the
 * flag. Getters map missing or out-of-range stored values to defaults.
 */
package com.tordabex.app.data

import android.content.Context
import android.content.SharedPreferences

import com.tordabex.app.files.FilesSortMode

class SettingsStore(context: Context) {
    /**
     * The application context is kept instead of the caller's context, and each user-key lookup
     * passes it to a new AuthStore.
     */
    private val appContext = context.applicationContext
    private val prefs: SharedPreferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Falls back to THEME_SYSTEM when nothing is stored; setThemeMode stores any string as given,
     * with no check against the THEME_ constants.
     */
    fun getThemeMode(): String = prefs.getString(KEY_THEME_MODE, THEME_SYSTEM) ?: THEME_SYSTEM

    fun setThemeMode(mode: String) {
        prefs.edit().putString(KEY_THEME_MODE, mode).apply()
    }

    fun hasAcceptedPrivacyPolicy(): Boolean = prefs.getBoolean(KEY_PRIVACY_ACCEPTED, false)

    fun setPrivacyPolicyAccepted(accepted: Boolean) {
        prefs.edit().putBoolean(KEY_PRIVACY_ACCEPTED, accepted).apply()
    }

    /**
     * Amounts are shown by default until set to false.
     */
    fun getAccountingAmountsVisible(): Boolean = prefs.getBoolean(KEY_ACCOUNTING_AMOUNTS_VISIBLE, true)

    fun setAccountingAmountsVisible(visible: Boolean) {
        prefs.edit().putBoolean(KEY_ACCOUNTING_AMOUNTS_VISIBLE, visible).apply()
    }

    fun getHomeModuleColumns(): Int {
        val columns = prefs.getInt(KEY_HOME_MODULE_COLUMNS, 2)
        // Settings offers 3 to 6; values outside 1..6, such as 0, fall back to two columns.
        return if (columns in 1..6) columns else 2
    }

    fun setHomeModuleColumns(columns: Int) {
        // Out-of-range input is clamped rather than rejected, so 9 is stored as 6 and 0 as 1.
        prefs.edit().putInt(KEY_HOME_MODULE_COLUMNS, columns.coerceIn(1, 6)).apply()
    }

    fun getFilesSortMode(): String {
        val stored = prefs.getString(KEY_FILES_SORT_MODE, null)
        // A non-blank mode string takes precedence over the older flag and is passed through
        // FilesSortMode.fromStorage, so the result is always an enum storageKey.
        if (!stored.isNullOrBlank()) return FilesSortMode.fromStorage(stored).storageKey
        // Used only when no mode string exists; a missing flag counts as true, so the default is
        // newest first.
        return if (prefs.getBoolean(KEY_FILES_SORT_NEWEST_FIRST, true)) {
            FilesSortMode.NEWEST_FIRST.storageKey
        } else {
            FilesSortMode.OLDEST_FIRST.storageKey
        }
    }

    fun setFilesSortMode(mode: String) {
        // The input is normalized before both keys are written, so they always agree: any mode
        // other than newest first writes false to the flag.
        val normalized = FilesSortMode.fromStorage(mode).storageKey
        prefs.edit()
            .putString(KEY_FILES_SORT_MODE, normalized)
            .putBoolean(KEY_FILES_SORT_NEWEST_FIRST, normalized == FilesSortMode.NEWEST_FIRST.storageKey)
            .apply()
    }

    /**
     * Both deprecated accessors work through the mode-string methods, so old and new callers read
     * and write the same state.
     */
    @Deprecated("Use getFilesSortMode()")
    fun getFilesSortNewestFirst(): Boolean = getFilesSortMode() == FilesSortMode.NEWEST_FIRST.storageKey

    @Deprecated("Use setFilesSortMode()")
    fun setFilesSortNewestFirst(newestFirst: Boolean) {
        setFilesSortMode(
            if (newestFirst) FilesSortMode.NEWEST_FIRST.storageKey else FilesSortMode.OLDEST_FIRST.storageKey
        )
    }

    /** 首页模块布局按用户隔离（登录账户 id）；未登录用 guest。 */
    fun getHomeModuleLayout(knownIds: List<String> = DEFAULT_MODULE_IDS): HomeModuleLayout {
        val userKey = currentUserKey()
        // Stored ids are trimmed, and blanks or ids not in knownIds are dropped. Removed modules
        // vanish and duplicates in the string survive.
        var order = (prefs.getString(orderKey(userKey), null) ?: "")
            .split(',')
            .map(String::trim)
            .filter { it.isNotEmpty() && it in knownIds }
        var hidden = prefs.getStringSet(hiddenKey(userKey), emptySet()).orEmpty()
            .filter { it in knownIds }
            .toSet()

        // 兼容旧版全局布局：仅登录用户首次读取时迁移一次。
        if (order.isEmpty() && hidden.isEmpty() && userKey != "guest") {
            // The legacy global keys are read only when both per-user entries filter to empty for
            // a logged-in user. The keys are left in place, but the copy written below means later
            // reads find per-user data.
            val legacyOrder = (prefs.getString(KEY_HOME_MODULE_ORDER, null) ?: "")
                .split(',')
                .map(String::trim)
                .filter { it.isNotEmpty() && it in knownIds }
            val legacyHidden = prefs.getStringSet(KEY_HOME_MODULE_HIDDEN, emptySet()).orEmpty()
                .filter { it in knownIds }
                .toSet()
            if (legacyOrder.isNotEmpty() || legacyHidden.isNotEmpty()) {
                order = legacyOrder
                hidden = legacyHidden
                val merged = order.toMutableList().apply {
                    knownIds.forEach { if (!contains(it)) add(it) }
                }
                // Saving here also clears this user's today-section keys, as setHomeModuleLayout
                // always does.
                setHomeModuleLayout(HomeModuleLayout(order = merged, hidden = hidden))
            }
        }

        val merged = order.toMutableList().apply {
            knownIds.forEach { if (!contains(it)) add(it) }
        }
        return HomeModuleLayout(order = merged, hidden = hidden)
    }

    fun setHomeModuleLayout(layout: HomeModuleLayout) {
        // The user key is resolved when this method runs, so the layout is saved for whoever is
        // logged in at that moment.
        val userKey = currentUserKey()
        prefs.edit()
            .putString(orderKey(userKey), layout.order.joinToString(","))
            .putStringSet(hiddenKey(userKey), layout.hidden.toSet())
            // 清除今日头部的排序/隐藏配置。
            .remove(todayOrderKey(userKey))
            .remove(todayHiddenKey(userKey))
            .apply()
    }

    private fun currentUserKey(): String {
        // A null or blank id maps to "guest", so every signed-out state shares one layout.
        val uid = AuthStore(appContext).getUserId()?.takeIf { it.isNotBlank() }
        return uid ?: "guest"
    }

    private fun orderKey(userKey: String) = "${KEY_HOME_MODULE_ORDER}_$userKey"
    private fun hiddenKey(userKey: String) = "${KEY_HOME_MODULE_HIDDEN}_$userKey"
    private fun todayOrderKey(userKey: String) = "${KEY_HOME_TODAY_ORDER}_$userKey"
    private fun todayHiddenKey(userKey: String) = "${KEY_HOME_TODAY_HIDDEN}_$userKey"

    companion object {
        const val THEME_SYSTEM = "system"
        const val THEME_LIGHT = "light"
        const val THEME_DARK = "dark"

        private const val PREFS_NAME = "assistant_settings"
        private const val KEY_THEME_MODE = "theme_mode"
        private const val KEY_PRIVACY_ACCEPTED = "privacy_policy_accepted"
        private const val KEY_ACCOUNTING_AMOUNTS_VISIBLE = "accounting_amounts_visible"
        private const val KEY_HOME_MODULE_COLUMNS = "home_module_columns"
        private const val KEY_FILES_SORT_MODE = "files_sort_mode"
        private const val KEY_FILES_SORT_NEWEST_FIRST = "files_sort_newest_first"
        private const val KEY_HOME_MODULE_ORDER = "home_module_order"
        private const val KEY_HOME_MODULE_HIDDEN = "home_module_hidden"
        private const val KEY_HOME_TODAY_ORDER = "home_today_order"
        private const val KEY_HOME_TODAY_HIDDEN = "home_today_hidden"

        /**
         * Default knownIds for layout reads. Its order decides where unlisted modules are
         * appended.
         */
        val DEFAULT_MODULE_IDS = listOf("trading", "checkin", "accounting", "todo", "change", "files")
    }
}
