/*
 * Nothing is stored: every generate call returns a fresh random UUID string.
 */
package com.veltavo.mux.config

import java.util.UUID

/** A new random id for each plugin instance. */
object InstanceIdProvider {
    fun generate(): String = UUID.randomUUID().toString()
}
