package com.tordabex.app.domain

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

fun formatDateTime(value: String): String {
    return try {
        // Only ISO-8601 instant strings parse; anything else is returned unchanged.
        Instant.parse(value)
            .atZone(ZoneId.of("Asia/Shanghai"))
            .format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm", Locale.CHINA))
    } catch (_: Exception) {
        value
    }
}
