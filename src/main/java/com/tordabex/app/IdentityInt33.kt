/*
 * Lambda value that returns its Int argument unchanged, an identity mapping.
 */
package com.tordabex.app

val IdentityInt33 = { value: Int -> value }
