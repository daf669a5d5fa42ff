/*
 * Holds a version-check result; both flags and every text field default to no update and null when
 * not given.
 */
package com.tordabex.app.data.model

data class AppVersionCheckResponse(
    val needUpdate: Boolean = false,
    val forceUpdate: Boolean = false,
    val guideUpdate: Boolean = false,
    val latestVersionName: String? = null,
    val remark: String? = null,
    val downloadUrl: String? = null
)
