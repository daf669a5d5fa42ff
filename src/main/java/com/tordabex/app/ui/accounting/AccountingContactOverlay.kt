package com.tordabex.app.ui.accounting

/** One page of the contact page stack in AccountingUiState.contactOverlayStack. */
sealed interface AccountingContactOverlay {
    data object Add : AccountingContactOverlay
    data object Manage : AccountingContactOverlay
    data class Edit(val contactId: String) : AccountingContactOverlay
    data class Detail(val contactId: String) : AccountingContactOverlay
}
