/*
 * Identity function on Int that returns its argument unchanged, so 5 gives 5.
 */
package com.tordabex.app

internal object MainAppContent41_30 : (Int) -> Int {
    override fun invoke(value: Int): Int = value
}
