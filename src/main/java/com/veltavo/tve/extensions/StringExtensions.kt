package com.veltavo.tve.extensions

/** The empty string, named. */
fun String.Companion.empty(): String = ""
