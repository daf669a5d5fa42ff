/*
 * Identity lambda for Int: each call hands back exactly the value passed.
 */
package com.tordabex.app

val IdentityInt34 = { value: Int -> value }
