/*
 * Composable button label for one share mode. It reads the shared creating and pendingMode states
 * during composition, so it recomposes whenever either of them changes.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

private class CreateShareButtonLabel(
    private val mode: String,
    private val label: String,
    private val accent: Color,
    private val creating: MutableState<Boolean>,
    private val pendingMode: MutableState<String>,
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        // Shows the progress text only while a request runs and that request was started for this
        // mode. For example, creating true, pendingMode "a" and mode "b" still shows the label, so
        // the other buttons stay unchanged.
        val text = if (creating.value && pendingMode.value == mode) "生成中…" else label
        Text(
            text,
            modifier = Modifier.fillMaxWidth().padding(vertical = 14.dp),
            color = accent,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
    }
}
