/*
 * A stateless singleton function that returns each Int argument unchanged, so 7 gives 7.
 */
package com.tordabex.app

internal object MainAppContentIdentity78 : (Int) -> Int {
    override fun invoke(value: Int): Int = value
}
