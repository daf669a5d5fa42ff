/*
 * Function object that maps any value, including null, to null.
 */
package com.tordabex.app.ui.todo

public object IncompleteDefaultKey : (Any?) -> Nothing? {
  public override fun invoke(item: Any?): Nothing? = null
}
