/*
 * Function object that returns its Int argument unchanged; for example, invoke(7) gives 7.
 */
package com.tordabex.app

internal object IdentityInt18 : (Int) -> Int { override fun invoke(i: Int) = i }
