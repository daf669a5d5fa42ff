/*
 * File-private Int-to-Int function object that returns its argument unchanged.
 */
package com.tordabex.app

private object IdentityInt : (Int) -> Int {
    override fun invoke(value: Int): Int {
        return value
    }
}
