/*
 * Renders every page of the target PDF into an ARGB_8888 bitmap in page order, and returns them as
 * a list, or as a failed Result if opening or rendering throws.
 */
package com.tordabex.app.ui.filemanager

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlin.ranges.coerceAtLeast

internal suspend fun CoroutineScope.renderPdfPages(target: OpenFileTarget): Result<ArrayList<Bitmap>> {
    return runCatching {
        // Nested use blocks close the renderer and then the descriptor, even when rendering
        // throws.
        ParcelFileDescriptor.open(File(target.absolutePath), ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
            PdfRenderer(descriptor).use { renderer ->
                ArrayList<Bitmap>(renderer.pageCount).apply {
                    // Each page is closed by use before the next one opens, since PdfRenderer
                    // allows only one open page; sizes are clamped to 1 because createBitmap
                    // rejects zero dimensions.
                    repeat(renderer.pageCount) { index ->
                        renderer.openPage(index).use { page ->
                            val bitmap = Bitmap.createBitmap(
                                page.width.coerceAtLeast(1),
                                page.height.coerceAtLeast(1),
                                Bitmap.Config.ARGB_8888
                            )
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                            add(bitmap)
                        }
                    }
                }
            }
        }
    }
}
