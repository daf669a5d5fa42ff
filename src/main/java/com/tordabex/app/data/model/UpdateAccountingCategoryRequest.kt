/*
 * Partial update for an accounting category; unset fields stay null.
 */
package com.tordabex.app.data.model

data class UpdateAccountingCategoryRequest(
  val name: String? = null,
  val categoryType: String? = null,
  val icon: String? = null,
  val sortOrder: Int? = null
)
