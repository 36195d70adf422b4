package com.veltavo.android.events.payloads.errors

/**
 * A payload field was given a value below the least it allows (a negative position or index).
 */
class BelowMinimumValueError(field: String, value: Number, minimum: Long) :
    IllegalArgumentException("$field is $value, below the minimum $minimum")
