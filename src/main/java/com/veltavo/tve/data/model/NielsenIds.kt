/*
 * Serializable holder for Nielsen measurement settings; when a field is missing from the input,
 * enabled, dar and dcr fall back to null and the three endpoints to empty.
 */
package com.veltavo.tve.data.model

import kotlinx.serialization.Serializable

@Serializable
data class NielsenIds(
    val enabled: Boolean? = null,
    val dar: String? = null,
    val dcr: String? = null,
    val sandboxEndpoint: String = "",
    val productionEndpoint: String = "",
    val emmPingEndpoint: String = "",
)
