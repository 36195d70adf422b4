package com.veltavo.adtech.freewheel.videoview.domain

import com.veltavo.adtech.common.BeaconUrl

/**
 * One FreeWheel video view report: the URL built for the content watched, called with a GET.
 */
data class Beacon(val url: BeaconUrl)
