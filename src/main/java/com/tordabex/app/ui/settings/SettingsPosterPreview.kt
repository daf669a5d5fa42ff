/*
 * Shows an already built share poster bitmap under a title, with a close button and a share button
 * below it. Closing writes null into the caller's shared posterBitmap state. Sharing passes this
 * instance's preview bitmap and context to SharePosterHelper. The bitmap is fixed per instance, so
 * showing a different poster needs a new instance.
 */
package com.tordabex.app.ui.settings

import android.content.Context
import android.graphics.Bitmap

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.tordabex.app.share.SharePosterHelper
import com.tordabex.app.ui.components.HapticButton
import com.tordabex.app.ui.components.HapticOutlinedButton

internal class SettingsPosterPreview(
    private val preview: Bitmap,
    private val posterBitmap: MutableState<Bitmap?>,
    private val context: Context
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "分享海报预览",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold
            )
            // The image fills the width but is capped at 420 dp tall, and Fit keeps its aspect
            // ratio, so a tall poster shrinks rather than stretching the column.
            Image(
                bitmap = preview.asImageBitmap(),
                contentDescription = "分享海报",
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 420.dp)
                    .align(Alignment.CenterHorizontally),
                contentScale = ContentScale.Fit
            )
            // Both buttons have weight 1f, so they split the row width equally after the 10 dp
            // gap.
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The remembered lambda survives recompositions. It reads posterBitmap only when
                // clicked, so capturing it once is enough.
                HapticOutlinedButton(
                    modifier = Modifier.weight(1f),
                    onClick = remember { { posterBitmap.value = null } }
                ) { Text("关闭") }
                // This lambda is not remembered, so it is rebuilt on each recomposition and always
                // shares this instance's preview.
                HapticButton(
                    modifier = Modifier.weight(1f),
                    onClick = { SharePosterHelper.sharePoster(context, preview) }
                ) { Text("分享海报") }
            }
        }
    }
}
