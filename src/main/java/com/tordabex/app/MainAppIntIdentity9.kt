/*
 * Returns its Int argument unchanged, as an (Int) -> Int function object.
 */
package com.tordabex.app

private object MainAppIntIdentity9 : (Int) -> Int {
    override fun invoke(value: Int): Int = value
}
