/*
 * Wraps a list of BatchFileNodeItem nodes, and the list defaults to empty.
 */
package com.tordabex.app.data.model

data class BatchFileNodesRequest(
    val nodes: List<BatchFileNodeItem> = emptyList()
)
