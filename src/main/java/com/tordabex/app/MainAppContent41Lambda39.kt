/*
 * Identity mapping on Int: returns its argument unchanged.
 */
package com.tordabex.app

internal object MainAppContent41Lambda39 : (Int) -> Int {
    override fun invoke(it: Int): Int = it
}
