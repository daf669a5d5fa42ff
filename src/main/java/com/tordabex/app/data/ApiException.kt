/*
 * An Exception subclass that carries only a message string.
 */
package com.tordabex.app.data

class ApiException(message: String) : Exception(message)
