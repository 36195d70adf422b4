/*
 * Serializable ad metadata holding an optional asset id and ad type.
 */
package com.veltavo.adtech.nielsen.dcr.domain

import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload.Metadata.Ad.AdType
import kotlinx.serialization.Serializable

@Serializable
public data class NielsenAdMetadataDefault(
  public val assetid: String?,
  public val type: AdType?,
)
