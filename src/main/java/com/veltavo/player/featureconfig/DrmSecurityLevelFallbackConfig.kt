/*
 * Lists the error codes that turn on DRM security-level fallback; an empty list by default.
 */
package com.veltavo.player.featureconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DrmSecurityLevelFallbackConfig(
    @SerialName("drm_security_level_fallback_error_codes")
    val drmSecurityLevelFallbackErrorCodes: List<Int> = emptyList<Int>()
)
