/*
 * Editor heading that chooses its text by whether a track exists: null means a new entry is being
 * created, otherwise an existing one is edited.
 */
package com.tordabex.app.ui.change

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.tordabex.app.data.model.ChangeTrack

@Composable
internal fun ChangeEditorTitle(track: ChangeTrack?) {
    Text(
        if (track == null) "新建事项" else "编辑事项",
        fontWeight = FontWeight.SemiBold,
    )
}
