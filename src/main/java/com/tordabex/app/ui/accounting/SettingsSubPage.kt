/*
 * Enumerates three settings sub-pages, each carrying its own title string.
 */
package com.tordabex.app.ui.accounting

enum class SettingsSubPage(val title: String) {
    Templates("记账模板"),
    Categories("分类"),
    Contacts("人员")
}
