/*
 * Holds one media item's URLs at each size.
 */
package com.tordabex.app.data.media

data class MediaImageUrls(
    val mediaId: String? = null,
    val small: String? = null,
    val preview: String? = null,
    val original: String? = null,
) {
    /**
     * A null or blank URL counts as missing. SMALL then tries preview, then original. PREVIEW
     * tries original, then small. ORIGINAL tries preview, then small.
     */
    fun forRole(role: MediaImageRole): String? {
        fun clean(s: String?) = s?.takeIf { it.isNotBlank() }
        return when (role) {
            MediaImageRole.SMALL -> clean(small) ?: clean(preview) ?: clean(original)
            MediaImageRole.PREVIEW -> clean(preview) ?: clean(original) ?: clean(small)
            MediaImageRole.ORIGINAL -> clean(original) ?: clean(preview) ?: clean(small)
        }
    }
}
