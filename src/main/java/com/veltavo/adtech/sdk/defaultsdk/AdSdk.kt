package com.veltavo.adtech.sdk.defaultsdk

import com.veltavo.adtech.sdk.PlayerSdkComponents

/**
 * Composite type for all components of a AdTech SDK.
 */
public interface AdSdk : PlayerSdkComponents {
    /**
     * Source the integrator uses to resolve stream URLs for playback.
     */
    public val playbackSource: StreamUrlSource
}
