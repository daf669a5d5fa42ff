/*
 * Function object that returns its Int argument unchanged.
 */
package com.tordabex.app

private object IntIdentityOne : (Int) -> Int {
    override fun invoke(value: Int): Int {
        return value
    }
}
