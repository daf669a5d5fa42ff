/*
 * Renders the home module editor as a transparent Scaffold drawn over AppBackground. The top bar
 * carries a title and a close button that sets the editor-visibility state to false. The body is a
 * padded, vertically scrolling column holding HomeModuleCustomizeSection. Each layout change that
 * section reports becomes the next version number, which goes to the caller through
 * onHomeLayoutVersionChange.
 */
package com.tordabex.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tordabex.app.ui.components.AppBackground
import com.tordabex.app.ui.components.HapticIconButton
import com.tordabex.app.ui.home.HomeModuleCustomizeSection

/**
 * Holds the visibility state so that its close button can write false to it; the topBar slot
 * builds a new instance on each composition from the current flag and its change callback.
 */
private class TopBarContent(private val showHomeModuleEditor: MutableState<Boolean>) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // A transparent container lets AppBackground show behind the bar. Title and navigation
        // icon use onBackground, so they contrast with that background rather than with a bar
        // surface.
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

/** The home module editor: its top bar over HomeModuleCustomizeSection. */
@Composable
internal fun HomeModuleEditorPage(
    showHomeModuleEditor: Boolean,
    onShowHomeModuleEditorChange: (Boolean) -> Unit,
    homeLayoutVersion: Int,
    onHomeLayoutVersionChange: (Int) -> Unit,
) {
    AppBackground {
        // Also transparent, so the app background fills the area behind the content as well as the
        // bar.
        Scaffold(
            topBar = { TopBarContent(ForwardingState(showHomeModuleEditor, onShowHomeModuleEditorChange))() },
            containerColor = Color.Transparent,
        ) { padding ->
            Column(Modifier.padding(padding).padding(16.dp).verticalScroll(rememberScrollState())) {
                // Each saved change bumps the version, which makes the home screen reload its layout.
                // The version this page last saw or set: the server's answer, which may come before
                // the page recomposes, bumps it once more.
                val version = remember { intArrayOf(0) }.apply { this[0] = homeLayoutVersion }
                // The pre-increment updates the shared slot before the call. With
                // homeLayoutVersion at 3, a first change reports 4; a second change before
                // recomposition reports 5, not 4 again.
                HomeModuleCustomizeSection(onLayoutChanged = { onHomeLayoutVersionChange(++version[0]) })
            }
        }
    }
}
