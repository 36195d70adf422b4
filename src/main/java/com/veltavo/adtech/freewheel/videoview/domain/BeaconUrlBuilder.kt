package com.veltavo.adtech.freewheel.videoview.domain

import com.damnhandy.uri.template.UriTemplate
import com.veltavo.adtech.common.BeaconUrl

/**
 * Builds a [BeaconUrl] from [BeaconUrlParameters] and a [urlTemplate].
 * Returns null when no watched time is set.
 */
internal fun buildBeaconUrl(
    urlParameters: BeaconUrlParameters?,
    urlTemplate: UriTemplate,
): BeaconUrl? {
    // Without a watched time there is nothing to report, so no URL is built.
    val contentWatched = urlParameters?.contentWatched ?: return null

    // A new template is built from the text on each call, so the values set here never change the
    // shared template.
    return UriTemplate.fromTemplate(urlTemplate.template)
        .set("ct", contentWatched.inSeconds().toInt())
        .set("init", urlParameters.getWatchedFlag())
        .expand()
        .let { BeaconUrl(it) }
}
