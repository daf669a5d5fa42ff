/*
 * Forwards the tapped incomplete bucket to the view model's toggleBucket, as a reusable function
 * object.
 */
package com.tordabex.app.ui.todo

import com.tordabex.app.domain.TodoStats

class ToggleBucketReference(
    private val viewModel: TodoViewModel,
) : Function1<TodoStats.IncompleteBucket, Unit> {
    override fun invoke(bucket: TodoStats.IncompleteBucket) {
        viewModel.toggleBucket(bucket)
    }
}
