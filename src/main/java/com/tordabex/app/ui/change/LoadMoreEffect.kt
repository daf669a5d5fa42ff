/*
 * Adapts onLoadMore into a suspend CoroutineScope block that just calls it.
 */
package com.tordabex.app.ui.change

import kotlinx.coroutines.CoroutineScope

private fun loadMoreEffect(onLoadMore: () -> Unit): suspend CoroutineScope.() -> Unit = { onLoadMore() }
