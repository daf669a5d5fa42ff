package com.tordabex.app

/**
 * Returns its argument unchanged, so 3 maps to 3.
 */
internal object IntIdentity : Function1<Int, Int> {
    override fun invoke(index: Int): Int = index
}
