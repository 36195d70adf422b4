package com.veltavo.player.utils

/**
 * Both values as a pair when neither is null; null otherwise.
 */
fun <A : Any, B : Any> allNotNull(first: A?, second: B?): Pair<A, B>? =
    if (first != null && second != null) first to second else null
