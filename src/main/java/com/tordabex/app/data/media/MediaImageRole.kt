/*
 * Image sizes a caller can ask MediaImageUrls to resolve.
 */
package com.tordabex.app.data.media

enum class MediaImageRole {
    SMALL,
    PREVIEW,
    ORIGINAL,
}
