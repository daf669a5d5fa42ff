/*
 * Enumerates the three theme modes to choose from: System, Light and Dark.
 */
package com.tordabex.app.ui.theme

enum class ThemeMode { System, Light, Dark }
