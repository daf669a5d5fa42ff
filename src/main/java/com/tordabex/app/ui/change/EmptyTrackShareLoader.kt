/*
 * Share loader that at once reports an empty list and a null error to its callback.
 */
package com.tordabex.app.ui.change

import com.tordabex.app.data.model.ChangeTrackShareItem

internal object EmptyTrackShareLoader : ((List<ChangeTrackShareItem>, String?) -> Unit) -> Unit {
    override fun invoke(done: (List<ChangeTrackShareItem>, String?) -> Unit) = done(emptyList(), null)
}
