package com.veltavo.adtech.sdk.dplus

import com.veltavo.adtech.common.models.PlatformType
import com.veltavo.adtech.common.models.SiteId
import com.veltavo.adtech.sdk.AdConfig

/**
 * Ad configuration source exposing a PlatformType and a SiteId.
 */
public interface DPlusAdSource : AdConfig {

    public val session: PlatformType

    public val config: SiteId
}
