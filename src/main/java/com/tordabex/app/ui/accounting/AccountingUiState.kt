/*
 * Holds the whole accounting screen state as one immutable snapshot: load and error status, the
 * loaded data and the active ledger, the entry form's mode and presets, which management sub-pages
 * are open, the contact sheet stack and whether amounts are shown. Because it is a data class,
 * changes are made with copy, replacing only the fields that change.
 */
package com.tordabex.app.ui.accounting

import com.tordabex.app.data.model.AccountingData
import com.tordabex.app.data.model.AccountingEntry
import com.tordabex.app.data.model.AccountingEntryTemplate

/**
 * The defaults describe the first frame: loading, with no data or chosen ledger, every form and
 * page hidden, no open sheets and amounts visible.
 */
data class AccountingUiState(
    val loading: Boolean = true,
    val data: AccountingData? = null,
    /** 当前正在查看的账本 id。 */
    val activeLedgerId: String? = null,
    val error: String? = null,
    val entryFormVisible: Boolean = false,
    /** 非 null 时表示从模板快速记账。 */
    val entryFormTemplate: AccountingEntryTemplate? = null,
    /** 非 null 时表示编辑已存在流水。 */
    val entryFormEditing: AccountingEntry? = null,
    /** 登记入口指定的默认类型。 */
    val entryFormDefaultType: String = "expense",
    /** 登记入口预置的联系人信息。 */
    val entryFormContactPreset: ContactEntryPreset? = null,
    /** 流水保存中。 */
    val entrySaving: Boolean = false,
    /** 本月目标配置分屏页是否展示。 */
    val monthGoalsPageVisible: Boolean = false,
    /** 模板管理分屏页是否展示。 */
    val templateManagePageVisible: Boolean = false,
    /** 分类管理分屏页是否展示。 */
    val categoryManagePageVisible: Boolean = false,
    /** 自动规则管理分屏页是否展示。 */
    val autoRuleManagePageVisible: Boolean = false,
    /** 自动规则分屏编辑页是否展示。 */
    val autoRuleFormPageVisible: Boolean = false,
    /** 非 null 时为编辑既有规则。 */
    val autoRuleFormEditingId: Long? = null,
    /** 创建规则时作为参考的流水 id。 */
    val autoRuleFormSeedEntryId: String? = null,
    /**
     * 联系人相关 bottomSheet 栈。空=关闭；最后一项=当前顶层弹窗。
     */
    val contactOverlayStack: List<AccountingContactOverlay> = emptyList(),
    /** 金额是否显示（可隐藏） */
    val amountsVisible: Boolean = true,
)
