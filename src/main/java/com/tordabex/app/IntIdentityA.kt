/*
 * Identity function object of type (Int) -> Int, returning its argument unchanged.
 */
package com.tordabex.app

internal data object IntIdentityA : (Int) -> Int {
    override fun invoke(n: Int) = n
}
