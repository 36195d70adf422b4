package com.veltavo.player.timelinemanager

import com.veltavo.player.featureconfig.FeatureConfigProvider

internal class VodContentState {

    /**
     * Flag indicating if content is VOD or not.
     *
     * Nullable while the content type is not yet known.
     */
    private var vodContent: Boolean? = null

    /**
     * True only when the feature flag is enabled and the content is known to be VOD; an unknown
     * (null) type counts as false.
     */
    fun shouldUseVodRange() = FeatureConfigProvider.isMultiplatformTimelineManagerEnabled() && vodContent == true

    fun updateVodContent(isVoDContent: Boolean?) {
        vodContent = isVoDContent
    }
}
