package com.veltavo.player.extension

/**
 * A profile name mapped from a codec type or profile id; unknown ones map to an empty string.
 */
fun String.isValidProfile(): Boolean = isNotBlank()
