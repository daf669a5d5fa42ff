/*
 * Maps each Int to itself, e.g. 7 to 7, with no other effect.
 */
package com.tordabex.app

private object MainAppIntIdentity90 : (Int) -> Int {
    override fun invoke(value: Int): Int = value
}
