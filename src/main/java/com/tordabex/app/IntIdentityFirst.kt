/*
 * Function object that returns its Int argument unchanged, as an (Int) -> Int.
 */
package com.tordabex.app

internal class IntIdentityFirst : (Int) -> Int {
    override fun invoke(it: Int): Int = it
}
