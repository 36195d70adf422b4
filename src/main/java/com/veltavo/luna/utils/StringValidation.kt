package com.veltavo.luna.utils

/** A config value counts once it is there and not blank. */
fun String?.isValidated(): Boolean = !isNullOrBlank()
