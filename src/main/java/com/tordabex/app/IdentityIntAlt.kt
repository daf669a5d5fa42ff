/*
 * Returns every Int passed in unchanged, as a file-private function object.
 */
package com.tordabex.app

private object IdentityIntAlt : (Int) -> Int {
    override fun invoke(value: Int): Int {
        return value
    }
}
