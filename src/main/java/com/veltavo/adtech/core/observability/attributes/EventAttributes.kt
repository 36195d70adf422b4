/*
 * Supplies a message and a failure classification; error events take their category from
 * errorCategory().
 */
package com.veltavo.adtech.core.observability.attributes

interface EventAttributes {
    val message: String
    fun errorCategory(): String
    fun isFailure(): Boolean
}
