/*
 * Defines a private function that takes a track id and does nothing.
 */
package com.tordabex.app.ui.change

private fun trackDisplayNoOp(@Suppress("UNUSED_PARAMETER") trackId: String) {}
