/*
 * Stateless singleton callback that does nothing, for slots needing a lambda.
 */
package com.tordabex.app

// No-op callback.
internal object MainAppContentEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
