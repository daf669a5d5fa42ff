/*
 * A singleton Int function with no state that returns its argument as given, so -3 gives -3.
 */
package com.tordabex.app

internal object MainAppContentIdentity79 : (Int) -> Int {
    override fun invoke(value: Int): Int = value
}
