package com.tordabex.app

/** 恒等映射。 */
val intIdentity: (Int) -> Int = { it }
