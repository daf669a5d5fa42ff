/*
 * Stateless function object that returns its Int argument unchanged, so 3 gives 3.
 */
package com.tordabex.app

internal object IntIdentity2 : Function1<Int, Int> {
    override fun invoke(index: Int): Int = index
}
