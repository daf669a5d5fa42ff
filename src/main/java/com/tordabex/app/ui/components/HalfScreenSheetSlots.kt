/*
 * Wraps the Material 3 bottom sheet default drag handle in a parameterless composable for
 * half-screen sheets.
 */
package com.tordabex.app.ui.components

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun HalfScreenSheetDragHandle() { BottomSheetDefaults.DragHandle() }
