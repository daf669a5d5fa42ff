/*
 * Holds the accounting screen's state in one immutable AccountingUiState behind a StateFlow, and
 * turns user actions into AccountingRepository calls. Every successful write reports through an
 * onDone(message, isError) callback and then calls load(), which fetches the whole dataset again
 * and replaces data in the state. The active ledger id scopes the ledger* read helpers, and it is
 * re-checked after each load. Page visibility flags, the contact overlay stack and the entry-form
 * fields live in the same state object, so the UI redraws from a single source. The flag that
 * hides or shows amounts is also saved through SettingsStore, so its value lasts between sessions.
 */
package com.tordabex.app.ui.accounting

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.tordabex.app.data.AccountingRepository
import com.tordabex.app.data.ApiException
import com.tordabex.app.data.SettingsStore
import com.tordabex.app.data.model.AccountingAutoRule
import com.tordabex.app.data.model.AccountingCategory
import com.tordabex.app.data.model.AccountingContact
import com.tordabex.app.data.model.AccountingContactRelationship
import com.tordabex.app.data.model.AccountingEntry
import com.tordabex.app.data.model.AccountingEntryTemplate
import com.tordabex.app.data.model.AccountingLedger
import com.tordabex.app.data.model.CreateAccountingAutoRuleRequest
import com.tordabex.app.data.model.CreateAccountingCategoryRequest
import com.tordabex.app.data.model.CreateAccountingContactRelationshipRequest
import com.tordabex.app.data.model.CreateAccountingContactRequest
import com.tordabex.app.data.model.CreateAccountingEntryRequest
import com.tordabex.app.data.model.CreateAccountingEntryTemplateRequest
import com.tordabex.app.data.model.CreateAccountingLedgerRequest
import com.tordabex.app.data.model.UpdateAccountingAutoRuleRequest
import com.tordabex.app.data.model.UpdateAccountingCategoryRequest
import com.tordabex.app.data.model.UpdateAccountingContactRelationshipRequest
import com.tordabex.app.data.model.UpdateAccountingContactRequest
import com.tordabex.app.data.model.UpdateAccountingEntryRequest
import com.tordabex.app.data.model.UpdateAccountingEntryTemplateRequest
import com.tordabex.app.data.model.UpdateAccountingLedgerRequest
import com.tordabex.app.domain.AccountingStats
import com.tordabex.app.ui.components.withMinDuration
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AccountingViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = AccountingRepository(app)
    private val settings = SettingsStore(app)
    /**
     * A fixed zone, so "today" in homeTodayEntries is the calendar date in this zone, whatever the
     * device time zone is.
     */
    private val zone = ZoneId.of("Asia/Shanghai")

    /**
     * amountsVisible is taken from the saved setting before the first emission, so the first frame
     * already shows the user's choice.
     */
    private val _uiState = MutableStateFlow(
        AccountingUiState(
            amountsVisible = SettingsStore(app).getAccountingAmountsVisible(),
        ),
    )
    val uiState: StateFlow<AccountingUiState> = _uiState.asStateFlow()

    init {
        // Starts the first fetch as soon as the view model is created; until it finishes, data is
        // null and the ledger* helpers return empty lists.
        load()
    }

    /**
     * Saves the flipped value first and then updates the state, so the saved setting and the UI
     * change together.
     */
    fun toggleAmountsVisible() {
        val next = !_uiState.value.amountsVisible
        settings.setAccountingAmountsVisible(next)
        _uiState.update { it.copy(amountsVisible = next) }
    }

    /**
     * Reloads the full dataset in the background; onFinished is optional and runs afterwards in
     * every case.
     */
    fun load(onFinished: (() -> Unit)? = null) {
        viewModelScope.launch {
            // The loading flag is set only when no data has been loaded yet, so a refresh keeps
            // showing the old data instead of a blank loading state.
            _uiState.update { it.copy(loading = it.data == null) }
            try {
                val data = repo.load()
                _uiState.update {
                    // Keep the current ledger if it still exists, otherwise fall back to the first one.
                    val nextActive = it.activeLedgerId?.takeIf { id ->
                        data.ledgers.any { ledger -> ledger.id == id }
                    } ?: data.ledgers.firstOrNull()?.id
                    it.copy(
                        loading = false,
                        data = data,
                        activeLedgerId = nextActive,
                        error = null,
                    )
                }
            } catch (e: ApiException) {
                // An ApiException passes on its own message as is, and the data already loaded is
                // kept.
                _uiState.update { it.copy(loading = false, error = e.message) }
            } catch (e: Exception) {
                // For any other failure the same happens, but a fixed fallback text is used when
                // the exception has no message.
                _uiState.update { it.copy(loading = false, error = e.message ?: "加载失败") }
            } finally {
                // In finally, so it runs after success, after either catch and on cancellation,
                // and a caller waiting on it is always told.
                onFinished?.invoke()
            }
        }
    }

    /**
     * The id is not checked against the loaded ledgers; if it matches none, activeLedger() returns
     * null but the ledger* filters still run on that id.
     */
    fun selectLedger(id: String) {
        _uiState.update { it.copy(activeLedgerId = id) }
    }

    /**
     * Each managed page has its own boolean, so opening one does not close another; the UI decides
     * how they stack.
     */
    fun openMonthGoalsPage() {
        _uiState.update { it.copy(monthGoalsPageVisible = true) }
    }

    fun closeMonthGoalsPage() {
        _uiState.update { it.copy(monthGoalsPageVisible = false) }
    }

    fun openTemplateManagePage() {
        _uiState.update { it.copy(templateManagePageVisible = true) }
    }

    fun closeTemplateManagePage() {
        _uiState.update { it.copy(templateManagePageVisible = false) }
    }

    fun openCategoryManagePage() {
        _uiState.update { it.copy(categoryManagePageVisible = true) }
    }

    fun closeCategoryManagePage() {
        _uiState.update { it.copy(categoryManagePageVisible = false) }
    }

    fun openAutoRuleManagePage() {
        _uiState.update { it.copy(autoRuleManagePageVisible = true) }
    }

    fun closeAutoRuleManagePage() {
        _uiState.update { it.copy(autoRuleManagePageVisible = false) }
    }

    /**
     * editingId and seedEntryId are stored exactly as given; both may be null, and the form page
     * reads them from the state.
     */
    fun openAutoRuleFormPage(editingId: Long? = null, seedEntryId: String? = null) {
        _uiState.update {
            it.copy(
                autoRuleFormPageVisible = true,
                autoRuleFormEditingId = editingId,
                autoRuleFormSeedEntryId = seedEntryId,
            )
        }
    }

    /**
     * Both ids are cleared on close, so the next opening does not inherit an editing target or
     * seed entry from the last one.
     */
    fun closeAutoRuleFormPage() {
        _uiState.update {
            it.copy(
                autoRuleFormPageVisible = false,
                autoRuleFormEditingId = null,
                autoRuleFormSeedEntryId = null,
            )
        }
    }

    /**
     * The contact pages form a stack, and the last element is the one on screen; null means no
     * contact page is open.
     */
    fun currentContactOverlay(): AccountingContactOverlay? =
        _uiState.value.contactOverlayStack.lastOrNull()

    fun openContactAddPage() {
        pushContactOverlay(AccountingContactOverlay.Add)
    }

    /**
     * Replaces the whole stack instead of pushing onto it, so Manage always becomes the single
     * bottom page and any pages opened before it are dropped.
     */
    fun openContactManagePage() {
        _uiState.update { it.copy(contactOverlayStack = listOf(AccountingContactOverlay.Manage)) }
    }

    fun openContactEditPage(contactId: String) {
        pushContactOverlay(AccountingContactOverlay.Edit(contactId))
    }

    fun openContactDetailPage(contactId: String) {
        pushContactOverlay(AccountingContactOverlay.Detail(contactId))
    }

    /**
     * Pops one level. For example, [Manage, Detail(a), Edit(a)] becomes [Manage, Detail(a)], and a
     * stack of one or zero pages becomes empty.
     */
    fun closeContactPage() {
        _uiState.update { state ->
            val stack = state.contactOverlayStack
            val next = if (stack.size <= 1) emptyList() else stack.dropLast(1)
            state.copy(contactOverlayStack = next)
        }
    }

    /**
     * Empties the stack in one step, for flows that need to leave every contact page at once.
     */
    fun closeAllContactPages() {
        _uiState.update { it.copy(contactOverlayStack = emptyList()) }
    }

    /**
     * Appends without checking for duplicates, so opening the same detail twice puts two identical
     * levels on the stack.
     */
    private fun pushContactOverlay(overlay: AccountingContactOverlay) {
        _uiState.update { it.copy(contactOverlayStack = it.contactOverlayStack + overlay) }
    }

    /**
     * The ledger is read when the call is made, so the error callback fires at once and no
     * coroutine starts when no ledger is active.
     */
    fun updateMonthGoals(incomeTarget: Double?, expenseTarget: Double?, onDone: (String, Boolean) -> Unit) {
        val ledgerId = _uiState.value.activeLedgerId
        if (ledgerId == null) {
            onDone("请先选择账本", true)
            return
        }
        viewModelScope.launch {
            try {
                // updateMonthGoals = true is sent together with both targets, and either target
                // may be null.
                repo.updateLedger(
                    ledgerId,
                    com.tordabex.app.data.model.UpdateAccountingLedgerRequest(
                        updateMonthGoals = true,
                        monthIncomeTarget = incomeTarget,
                        monthExpenseTarget = expenseTarget,
                    ),
                )
                // onDone runs before the refreshed data arrives, because load() starts its own
                // coroutine and does not wait.
                onDone("月度目标已保存", false)
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "保存失败", true)
            }
        }
    }

    /**
     * entryFormContactPreset is cleared so a preset from an earlier contact form does not carry into this
     * one.
     */
    fun openEntryForm(
        type: String = "expense",
        template: AccountingEntryTemplate? = null,
        entry: AccountingEntry? = null,
    ) {
        // Editing an entry and starting from a template are set independently; the default type is
        // used when neither gives one.
        _uiState.update {
            it.copy(
                entryFormVisible = true,
                entryFormTemplate = template,
                entryFormEditing = entry,
                entryFormDefaultType = type,
                entryFormContactPreset = null,
            )
        }
    }

    /**
     * Opens the same form as openEntryForm, but the template and the entry being edited are
     * cleared, and the type comes from the preset.
     */
    fun openContactEntryForm(preset: ContactEntryPreset) {
        _uiState.update {
            it.copy(
                entryFormVisible = true,
                entryFormTemplate = null,
                entryFormEditing = null,
                entryFormDefaultType = preset.entryType,
                entryFormContactPreset = preset,
            )
        }
    }

    /**
     * Puts every form field back to the same defaults openEntryForm uses, and also clears
     * entrySaving, so a form closed during a save does not reopen looking busy.
     */
    fun closeEntryForm() {
        _uiState.update {
            it.copy(
                entryFormVisible = false,
                entryFormTemplate = null,
                entryFormEditing = null,
                entryFormDefaultType = "expense",
                entryFormContactPreset = null,
                entrySaving = false,
            )
        }
    }

    /**
     * Because ledgerEntries() is already sorted newest first, take returns the latest entries of
     * today. A negative limit is clamped to zero (take would throw on a negative value), so limit
     * = -1 returns an empty list.
     */
    fun homeTodayEntries(limit: Int = 3): List<AccountingEntry> {
        val todayKey = AccountingStats.toDateKey(LocalDate.now(zone))
        return ledgerEntries().filter { it.entryDate == todayKey }.take(limit.coerceAtLeast(0))
    }

    /**
     * These helpers read a snapshot of the state when called; they are not flows, so callers must
     * call them again when uiState emits.
     */
    fun ledgerCategories(): List<AccountingCategory> {
        val ledgerId = _uiState.value.activeLedgerId ?: return emptyList()
        return _uiState.value.data?.categories?.filter { it.ledgerId == ledgerId } ?: emptyList()
    }

    fun ledgerEntries(): List<AccountingEntry> {
        val ledgerId = _uiState.value.activeLedgerId ?: return emptyList()
        // The sort runs by entryDate descending and then by id descending, so entries on the same
        // date keep a stable order.
        return _uiState.value.data?.entries
            ?.filter { it.ledgerId == ledgerId }
            ?.sortedWith(compareByDescending<AccountingEntry> { it.entryDate }.thenByDescending { it.id })
            ?: emptyList()
    }

    fun ledgerTemplates(): List<AccountingEntryTemplate> {
        val ledgerId = _uiState.value.activeLedgerId ?: return emptyList()
        return _uiState.value.data?.templates?.filter { it.ledgerId == ledgerId } ?: emptyList()
    }

    fun ledgerAutoRules(): List<AccountingAutoRule> {
        val ledgerId = _uiState.value.activeLedgerId ?: return emptyList()
        return _uiState.value.data?.autoRules?.filter { it.ledgerId == ledgerId } ?: emptyList()
    }

    fun ledgerContacts(): List<AccountingContact> {
        val ledgerId = _uiState.value.activeLedgerId ?: return emptyList()
        return _uiState.value.data?.contacts?.filter { it.ledgerId == ledgerId } ?: emptyList()
    }

    /**
     * Like the other ledger* helpers, this returns only the relationships of the active ledger; one
     * without a ledger id is kept for every ledger.
     */
    fun ledgerContactRelationships(): List<AccountingContactRelationship> {
        val ledgerId = _uiState.value.activeLedgerId ?: return emptyList()
        return _uiState.value.data?.contactRelationships?.filter { it.ledgerId == null || it.ledgerId == ledgerId } ?: emptyList()
    }

    /**
     * Returns null both when no ledger is active and when the active id is not among the loaded
     * ledgers.
     */
    fun activeLedger(): AccountingLedger? =
        _uiState.value.activeLedgerId?.let { id ->
            _uiState.value.data?.ledgers?.firstOrNull { it.id == id }
        }

    /**
     * Falls back to "CNY" when there is no active ledger or it has no currency.
     */
    fun ledgerCurrency(): String = activeLedger()?.currency ?: "CNY"

    /**
     * entrySaving is checked before launching, so a second call is ignored while a save is in
     * progress.
     */
    fun createEntry(request: CreateAccountingEntryRequest, onDone: (String, Boolean) -> Unit) {
        if (_uiState.value.entrySaving) return
        viewModelScope.launch {
            // Set inside the coroutine, before the request, so the form can show its saving state
            // for the whole request.
            _uiState.update { it.copy(entrySaving = true) }
            try {
                withMinDuration { repo.createEntry(request) }
                // entrySaving is cleared before onDone in both paths, so a callback that reopens
                // or closes the form sees the final flag.
                _uiState.update { it.copy(entrySaving = false) }
                onDone("记账成功", false)
                load()
            } catch (e: Exception) {
                _uiState.update { it.copy(entrySaving = false) }
                onDone(e.message ?: "保存失败", true)
            }
        }
    }

    /**
     * Same guard and flag handling as createEntry, for editing an existing entry.
     */
    fun updateEntry(id: String, request: UpdateAccountingEntryRequest, onDone: (String, Boolean) -> Unit) {
        if (_uiState.value.entrySaving) return
        viewModelScope.launch {
            _uiState.update { it.copy(entrySaving = true) }
            try {
                withMinDuration { repo.updateEntry(id, request) }
                _uiState.update { it.copy(entrySaving = false) }
                onDone("已更新", false)
                load()
            } catch (e: Exception) {
                _uiState.update { it.copy(entrySaving = false) }
                onDone(e.message ?: "保存失败", true)
            }
        }
    }

    /**
     * Runs the update and the confirm one after the other inside one withMinDuration block, under
     * one saving flag.
     */
    fun updateAndConfirmEntry(
        id: String,
        request: UpdateAccountingEntryRequest,
        onDone: (String, Boolean) -> Unit,
    ) {
        if (_uiState.value.entrySaving) return
        viewModelScope.launch {
            _uiState.update { it.copy(entrySaving = true) }
            try {
                withMinDuration {
                    // If the update throws, the confirm is never sent; if the confirm throws, the
                    // update has already been applied and only an error is reported.
                    repo.updateEntry(id, request)
                    repo.confirmEntry(id)
                }
                _uiState.update { it.copy(entrySaving = false) }
                onDone("已保存并生效", false)
                load()
            } catch (e: Exception) {
                _uiState.update { it.copy(entrySaving = false) }
                onDone(e.message ?: "保存失败", true)
            }
        }
    }

    /**
     * Deletion and confirmation do not use the entrySaving guard, so they can run while an entry
     * save is still in progress.
     */
    fun deleteEntry(id: String, onDone: (String, Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                repo.deleteEntry(id)
                onDone("已删除", false)
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "删除失败", true)
            }
        }
    }

    fun confirmEntry(id: String, onDone: (String, Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                repo.confirmEntry(id)
                onDone("已确认记账", false)
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "确认失败", true)
            }
        }
    }

    /**
     * Auto rules use Long ids, while ledgers, entries and categories use String ids.
     */
    fun createAutoRule(request: CreateAccountingAutoRuleRequest, onDone: (String, Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                repo.createAutoRule(request)
                onDone("自动记账已添加", false)
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "添加失败", true)
            }
        }
    }

    fun updateAutoRule(
        id: Long,
        request: UpdateAccountingAutoRuleRequest,
        onDone: (String, Boolean) -> Unit,
    ) {
        viewModelScope.launch {
            try {
                repo.updateAutoRule(id, request)
                onDone("自动记账已更新", false)
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "更新失败", true)
            }
        }
    }

    fun deleteAutoRule(id: Long, onDone: (String, Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                repo.deleteAutoRule(id)
                onDone("自动记账已删除", false)
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "删除失败", true)
            }
        }
    }

    /**
     * A shortcut that sends an update request carrying only the enabled flag, and it reports
     * through updateAutoRule's messages.
     */
    fun setAutoRuleEnabled(id: Long, enabled: Boolean, onDone: (String, Boolean) -> Unit) {
        updateAutoRule(id, UpdateAccountingAutoRuleRequest(enabled = enabled), onDone)
    }

    /**
     * The ledger count is checked on the device, against the loaded data, before any request is
     * made.
     */
    fun createLedger(name: String, onDone: (String, Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                val data = _uiState.value.data
                // The limit defaults to 5 when no data is loaded or the server gives no maximum.
                // For example, with max 5 and 5 ledgers loaded, the call fails at once and no
                // request is sent.
                val max = data?.maxLedgersPerUser ?: 5
                val existing = data?.ledgers?.size ?: 0
                if (existing >= max) {
                    onDone("账本数量已达上限（$max）", true)
                    // Leaves the coroutine early, so no request and no reload happen when the
                    // limit is reached.
                    return@launch
                }
                repo.createLedger(CreateAccountingLedgerRequest(name.trim()))
                onDone("账本已创建", false)
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "创建失败", true)
            }
        }
    }

    /**
     * Only the trimmed name is sent; the month goals are changed separately through
     * updateMonthGoals.
     */
    fun updateLedger(id: String, name: String, onDone: (String, Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                repo.updateLedger(id, UpdateAccountingLedgerRequest(name = name.trim()))
                onDone("账本已更新", false)
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "更新失败", true)
            }
        }
    }

    /**
     * The active ledger id is captured before launching, so switching ledgers while the request
     * runs does not change which ledger gets the category.
     */
    fun createCategory(name: String, categoryType: String, onDone: (String, Boolean) -> Unit) {
        val ledgerId = _uiState.value.activeLedgerId
        if (ledgerId == null) {
            onDone("请先选择账本", true)
            return
        }
        viewModelScope.launch {
            try {
                repo.createCategory(CreateAccountingCategoryRequest(ledgerId, name.trim(), categoryType))
                onDone("分类已添加", false)
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "添加失败", true)
            }
        }
    }

    /**
     * After the reload, if the deleted ledger was the active one, load picks the first remaining
     * ledger, or null if none is left.
     */
    fun deleteLedger(id: String, onDone: (String, Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                repo.deleteLedger(id)
                onDone("账本已删除", false)
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "删除失败", true)
            }
        }
    }

    /**
     * Updates work by id alone, with no active-ledger check, unlike the create calls.
     */
    fun updateCategory(
        id: String,
        name: String,
        categoryType: String,
        onDone: (String, Boolean) -> Unit,
    ) {
        viewModelScope.launch {
            try {
                repo.updateCategory(id, UpdateAccountingCategoryRequest(name.trim(), categoryType))
                onDone("分类已更新", false)
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "更新失败", true)
            }
        }
    }

    fun deleteCategory(id: String, onDone: (String, Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                repo.deleteCategory(id)
                onDone("分类已删除", false)
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "删除失败", true)
            }
        }
    }

    /**
     * The name is trimmed, but note and categoryId are sent exactly as given, unlike the contact
     * calls, which turn blank values into null.
     */
    fun createTemplate(
        name: String,
        entryType: String,
        amount: Double?,
        categoryId: String?,
        note: String?,
        onDone: (String, Boolean) -> Unit,
    ) {
        val ledgerId = _uiState.value.activeLedgerId
        if (ledgerId == null) {
            onDone("请先选择账本", true)
            return
        }
        viewModelScope.launch {
            try {
                repo.createTemplate(
                    CreateAccountingEntryTemplateRequest(
                        ledgerId = ledgerId,
                        name = name.trim(),
                        entryType = entryType,
                        amount = amount,
                        categoryId = categoryId,
                        note = note,
                    ),
                )
                onDone("模板已添加", false)
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "添加失败", true)
            }
        }
    }

    /**
     * Sends every field each time, so a null amount, categoryId or note in the request takes the
     * place of the stored value as the server reads it.
     */
    fun updateTemplate(
        id: String,
        name: String,
        entryType: String,
        amount: Double?,
        categoryId: String?,
        note: String?,
        onDone: (String, Boolean) -> Unit,
    ) {
        viewModelScope.launch {
            try {
                repo.updateTemplate(
                    id,
                    UpdateAccountingEntryTemplateRequest(
                        name = name.trim(),
                        entryType = entryType,
                        amount = amount,
                        categoryId = categoryId,
                        note = note,
                    ),
                )
                onDone("模板已更新", false)
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "更新失败", true)
            }
        }
    }

    fun deleteTemplate(id: String, onDone: (String, Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                repo.deleteTemplate(id)
                onDone("模板已删除", false)
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "删除失败", true)
            }
        }
    }

    /**
     * Requires an active ledger, like the other create calls, and returns the same immediate error
     * when there is none.
     */
    fun createContact(name: String, note: String?, relationshipId: String?, onDone: (String, Boolean) -> Unit) {
        val ledgerId = _uiState.value.activeLedgerId
        if (ledgerId == null) {
            onDone("请先选择账本", true)
            return
        }
        viewModelScope.launch {
            try {
                repo.createContact(
                    CreateAccountingContactRequest(
                        ledgerId = ledgerId,
                        name = name.trim(),
                        note = note?.trim()?.takeIf { it.isNotBlank() },
                        relationshipId = relationshipId?.trim()?.takeIf { it.isNotBlank() },
                    ),
                )
                onDone("人员已添加", false)
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "添加失败", true)
            }
        }
    }

    /**
     * Blank handling is the same as createContact, so clearing the note field sends null rather
     * than an empty string.
     */
    fun updateContact(
        id: String,
        name: String,
        note: String?,
        relationshipId: String?,
        onDone: (String, Boolean) -> Unit,
    ) {
        viewModelScope.launch {
            try {
                repo.updateContact(
                    id,
                    UpdateAccountingContactRequest(
                        name = name.trim(),
                        note = note?.trim()?.takeIf { it.isNotBlank() },
                        relationshipId = relationshipId?.trim()?.takeIf { it.isNotBlank() },
                    ),
                )
                onDone("人员已更新", false)
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "更新失败", true)
            }
        }
    }

    /**
     * Reports and reloads like the other deletes; any effect on this contact's entries is decided
     * by the repository and the server.
     */
    fun deleteContact(id: String, onDone: (String, Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                repo.deleteContact(id)
                onDone("人员已删除", false)
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "删除失败", true)
            }
        }
    }

    /**
     * Relationships made here carry the active ledger id; ledgerContactRelationships also lists
     * ones that have no ledger id.
     */
    fun createContactRelationship(name: String, onDone: (String, Boolean) -> Unit) {
        val ledgerId = _uiState.value.activeLedgerId
        if (ledgerId == null) {
            onDone("请先选择账本", true)
            return
        }
        viewModelScope.launch {
            try {
                repo.createContactRelationship(
                    CreateAccountingContactRelationshipRequest(ledgerId = ledgerId, name = name.trim()),
                )
                onDone("关系已添加", false)
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "添加失败", true)
            }
        }
    }

    /**
     * Renames by id only; contacts that point at this relationship are not touched here.
     */
    fun updateContactRelationship(id: String, name: String, onDone: (String, Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                repo.updateContactRelationship(
                    id,
                    UpdateAccountingContactRelationshipRequest(name = name.trim()),
                )
                onDone("关系已更新", false)
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "更新失败", true)
            }
        }
    }

    /**
     * Follows the same delete, report and reload pattern as the other delete calls.
     */
    fun deleteContactRelationship(id: String, onDone: (String, Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                repo.deleteContactRelationship(id)
                onDone("关系已删除", false)
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "删除失败", true)
            }
        }
    }
}
