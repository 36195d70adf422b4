package com.veltavo.adtech.sdk.dplus

import com.veltavo.adtech.common.models.Platform2
import com.veltavo.adtech.common.models.SiteId
import com.veltavo.adtech.sdk.AdConfig

/**
 * Ad configuration source exposing a Platform2 and a SiteId.
 */
public interface DPlusAdSource : AdConfig {

    public val session: Platform2

    public val config: SiteId
}
