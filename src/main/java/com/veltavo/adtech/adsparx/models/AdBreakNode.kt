package com.veltavo.adtech.adsparx.models

import com.veltavo.adtech.common.BeaconUrl
import com.veltavo.adtech.common.Duration

/**
 * A break announcement of a live stream's manifest, as the AdSparx event stream orders them.
 *
 * @property id the break's id
 * @property time the program date time (PDT) of the announcement, the order of the stream
 * @property position what happens to the break there: it starts, goes on or ends
 * @property duration how long the break runs, as announced
 * @property beaconUrl where the break's ads are fetched from
 * @property trackingUrls the break's own tracking URLs, when the announcement has them
 */
data class AdBreakNode(
    val id: String,
    val time: Duration,
    val position: EventPosition,
    val duration: Duration,
    val beaconUrl: BeaconUrl,
    val trackingUrls: List<BeaconUrl>,
) {
    enum class EventPosition { START, PROGRESS, END }
}
