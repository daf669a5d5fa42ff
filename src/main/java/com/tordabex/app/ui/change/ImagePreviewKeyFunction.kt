/*
 * Builds lazy-list item keys from the preview URL plus the index, so "a.jpg" at index 3 gives
 * "a.jpg#3".
 */
package com.tordabex.app.ui.change

internal class ImagePreviewKeyFunction(
    private val images: List<ChangeHeroImage>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return "${images[index].previewUrl}#$index"
    }
}
