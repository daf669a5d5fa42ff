/*
 * Connects the check-in management page to CheckinViewModel. Back, edit and create open or close
 * the view model's screens, and delete removes an item by its id.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.ui.checkin.CheckinManagePage
import com.tordabex.app.ui.checkin.CheckinViewModel
import com.tordabex.app.ui.components.showSoftToast

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun CheckinManagePage(
	manageItems: List<CheckinItem>,
	checkinViewModel: CheckinViewModel,
	scope: CoroutineScope,
	snackbarHostState: SnackbarHostState
) {
	// The named arguments match only the imported page's parameters. Each delete result message
	// appears as a soft toast in scope, and the callback's second argument is ignored.
	CheckinManagePage(
		items = manageItems,
		onBack = { checkinViewModel.closeManage() },
		onEdit = { checkinViewModel.openEditEditor(it) },
		onDelete = { item ->
			checkinViewModel.deleteItem(item.id) { msg, _ ->
				showSoftToast(scope, snackbarHostState, msg)
			}
		},
		onCreate = { checkinViewModel.openCreateCheckinEditor() }
	)
}
