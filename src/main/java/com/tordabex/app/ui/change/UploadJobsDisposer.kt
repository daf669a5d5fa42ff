/*
 * When disposed, cancels every upload job in the shared map and then empties the map.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.Job

class UploadJobsDisposer(
    private val uploadJobs: SnapshotStateMap<String, Job>,
) : DisposableEffectResult {
    override fun dispose() {
        uploadJobs.values.forEach { it.cancel() }
        uploadJobs.clear()
    }
}
