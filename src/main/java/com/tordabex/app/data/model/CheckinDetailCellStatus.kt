/*
 * Names the five states one check-in detail cell can hold.
 */
package com.tordabex.app.data.model

enum class CheckinDetailCellStatus {
    NONE, ALLOWED_MISS, MISSED, PARTIAL, DONE
}
