/*
 * Takes the entry at one index from parallel URL lists and resolves it to a single URL for a
 * requested size, using MediaImageUrls fallback.
 */
package com.tordabex.app.data.media

object MediaImageDisplay {
    /**
     * The lists may have different lengths. A list too short for the index, or a negative index,
     * gives null for that field instead of throwing.
     */
    fun at(
        index: Int,
        mediaIds: List<String> = emptyList(),
        smallUrls: List<String> = emptyList(),
        previewUrls: List<String> = emptyList(),
        originalUrls: List<String> = emptyList(),
    ): MediaImageUrls =
        MediaImageUrls(
            mediaId = mediaIds.getOrNull(index),
            small = smallUrls.getOrNull(index),
            preview = previewUrls.getOrNull(index),
            original = originalUrls.getOrNull(index),
        )

    fun urlAt(
        role: MediaImageRole,
        index: Int,
        mediaIds: List<String> = emptyList(),
        smallUrls: List<String> = emptyList(),
        previewUrls: List<String> = emptyList(),
        originalUrls: List<String> = emptyList(),
    ): String? =
        at(index, mediaIds, smallUrls, previewUrls, originalUrls).forRole(role)
}
