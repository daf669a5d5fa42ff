package com.tordabex.app.ui.change

/** 谓词：匹配同 clientKey 的 Uploading 槽。 */
internal fun uploadingSlotMatcher(clientKey: String): (ChangeImageSlot) -> Boolean =
    { it is ChangeImageSlot.Uploading && it.clientKey == clientKey }
