/*
 * Identity function on Int that returns its argument unchanged, so 7 gives 7.
 */
package com.tordabex.app

internal object MainAppContent41_31 : (Int) -> Int {
    override fun invoke(value: Int): Int = value
}
