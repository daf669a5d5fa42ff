/*
 * Draws one rendered PDF page from the shared bitmap list at full width, keeping the bitmap's own
 * proportions.
 */
package com.tordabex.app.ui.filemanager

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import kotlin.ranges.coerceAtLeast

@Composable
internal fun LazyItemScope.PdfPageItem(pages: MutableState<List<Bitmap>>, index: Int) {
    // The index must lie within pages.value, or the lookup throws.
    val page = pages.value[index]
    Image(
        bitmap = page.asImageBitmap(),
        contentDescription = "第 ${index + 1} 页",
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(page.width.toFloat() / page.height.coerceAtLeast(1))
    )
}
