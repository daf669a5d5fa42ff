/*
 * Caches decoded video frames in memory and, in a separate set, records the keys marked as failed.
 */
package com.tordabex.app.ui.change

import android.graphics.Bitmap
import android.util.LruCache
import java.util.concurrent.ConcurrentHashMap

/** 视频首帧的进程内缓存，并记录失败的键。 */
internal object VideoThumbCache {
    /**
     * Because sizeOf counts kilobytes, the limit of 32 is 32 KB of bitmap data, not 32 entries.
     */
    private val bitmaps = object : LruCache<String, Bitmap>(32) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
    }
    /**
     * A concurrent set, so markFailed and isFailed take no lock, and no key is ever removed from
     * it.
     */
    private val failed = ConcurrentHashMap.newKeySet<String>()

    @Synchronized
    fun get(key: String): Bitmap? = bitmaps.get(key)

    @Synchronized
    fun put(key: String, bitmap: Bitmap) {
        bitmaps.put(key, bitmap)
    }

    fun markFailed(key: String) {
        failed.add(key)
    }

    fun isFailed(key: String): Boolean = key in failed
}
