/*
 * A second stateless singleton callback whose invoke has no effect.
 */
package com.tordabex.app

// No-op callback.
internal object MainAppContentEmptyAction2 : () -> Unit {
    override fun invoke() = Unit
}
