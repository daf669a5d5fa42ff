package com.tordabex.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** A MutableState over a value that its owner holds: writes go to [onChange]. */
internal class ForwardingState<T>(private val current: T, private val onChange: (T) -> Unit) : MutableState<T> {
    override var value: T
        get() = current
        set(next) = onChange(next)
    override fun component1(): T = current
    override fun component2(): (T) -> Unit = onChange
}

/** The same for an Int that its owner holds. */
internal class ForwardingIntState(private val current: Int, private val onChange: (Int) -> Unit) : MutableIntState {
    override var intValue: Int
        get() = current
        set(next) = onChange(next)
    override var value: Int
        get() = current
        set(next) = onChange(next)
    override fun component1(): Int = current
    override fun component2(): (Int) -> Unit = onChange
}
