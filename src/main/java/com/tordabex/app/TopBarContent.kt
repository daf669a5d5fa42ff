package com.tordabex.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.tordabex.app.ui.components.HapticIconButton

/**
 * Top bar whose close button hides the home module editor by clearing showHomeModuleEditor.
 */
private class TopBarContent(private val showHomeModuleEditor: MutableState<Boolean>) : @Composable () -> Unit {
    /**
     * TopAppBar is experimental in Material3 and needs this opt-in.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun invoke() {
        // A transparent container lets the content behind the bar show through.
        val colors = TopAppBarDefaults.topAppBarColors(
            containerColor = Color.Transparent,
            navigationIconContentColor = MaterialTheme.colorScheme.onBackground,
            titleContentColor = MaterialTheme.colorScheme.onBackground
        )
        TopAppBar(
            title = { Text(text = stringResource(R.string.label_config_pin), fontWeight = FontWeight.SemiBold) },
            navigationIcon = {
                HapticIconButton(onClick = { showHomeModuleEditor.value = false }) {
                    Icon(imageVector = Icons.Default.Close, contentDescription = stringResource(R.string.cd_close))
                }
            },
            colors = colors
        )
    }
}
