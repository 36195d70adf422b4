/*
 * Sealed product type whose subtypes each carry a fixed name string.
 */
package com.veltavo.tve.data.model

import kotlinx.serialization.Serializable

@Serializable
sealed class Product(open val name: String) {
    object DiscoveryAtve : Product("discovery-atve")
}
