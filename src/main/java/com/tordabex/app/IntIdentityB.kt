/*
 * Second Int identity function; as a separate data object it never equals IntIdentityA.
 */
package com.tordabex.app

internal data object IntIdentityB : (Int) -> Int {
    override fun invoke(n: Int) = n
}
