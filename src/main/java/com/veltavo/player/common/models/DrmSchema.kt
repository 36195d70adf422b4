/*
 * DRM enums for stream info: scheme, license provider and expiry reason. Each is serialised by
 * constant name, which makes renaming a constant a format change.
 */
package com.veltavo.player.common.models

import kotlinx.serialization.Serializable

/** DRM scheme a stream is protected with; NONE for clear streams. */
@Serializable
enum class DrmSchema {
    NONE,
    WIDEVINE,
    CLEAR_KEY
}

/** License provider of a DRM-protected stream. */
@Serializable
enum class DrmProvider {
    VERIZON,
    CONAX
}

/** Why the rights to a stream expire at [StreamInfo.DrmInfo.expirationDateUtcMs]. */
@Serializable
enum class ExpirationReason {
    ENTITLEMENT
}
