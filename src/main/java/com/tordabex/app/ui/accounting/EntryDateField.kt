package com.tordabex.app.ui.accounting

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.tordabex.app.ui.components.clickableWithHaptic

// The field itself is disabled so that taps reach the surrounding Box, which opens the date picker.
@Composable
internal fun ColumnScope.EntryDateField(entryDate: MutableState<String>, showDatePicker: MutableState<Boolean>, readOnlyFieldColors: TextFieldColors) {Box(modifier = Modifier.fillMaxWidth().clickableWithHaptic { showDatePicker.value = true }) {OutlinedTextField(value = entryDate.value,onValueChange = {},readOnly = true,enabled = false,trailingIcon = { Text("📅", fontSize = 18.sp) },label = { Text("交易日期") },modifier = Modifier.fillMaxWidth(),colors = readOnlyFieldColors)}}
