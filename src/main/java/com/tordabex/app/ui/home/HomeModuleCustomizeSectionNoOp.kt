/*
 * An empty () -> Unit handler whose invoke has no effect.
 */
package com.tordabex.app.ui.home

private class HomeModuleCustomizeSectionNoOp : () -> Unit {
    override fun invoke() = Unit
}
