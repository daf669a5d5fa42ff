package com.tordabex.app

import androidx.compose.runtime.MutableState

/** A MutableState over a value that its owner holds: writes go to [onChange]. */
internal class ForwardingState<T>(private val current: T, private val onChange: (T) -> Unit) : MutableState<T> {
    override var value: T
        get() = current
        set(next) = onChange(next)
    override fun component1(): T = current
    override fun component2(): (T) -> Unit = onChange
}
