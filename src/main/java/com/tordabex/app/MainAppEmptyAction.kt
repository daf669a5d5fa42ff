/*
 * Stateless singleton callback whose invoke just returns Unit, changing nothing.
 */
package com.tordabex.app

// No-op callback.
internal object MainAppEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
