/*
 * The class is sealed, so a when over PauseAdBeacon is exhaustive with its two kinds; each kind
 * carries only its URL.
 */
package com.veltavo.adtech.pauseads.domain

import com.veltavo.adtech.common.BeaconUrl

/**
 * A tracking URL of a pause ad: impressions fire when the ad is shown, completions once it is
 * dismissed.
 */
sealed class PauseAdBeacon {
    abstract val url: BeaconUrl

    data class ImpressionBeacon(override val url: BeaconUrl) : PauseAdBeacon()

    data class CompletionBeacon(override val url: BeaconUrl) : PauseAdBeacon()
}
