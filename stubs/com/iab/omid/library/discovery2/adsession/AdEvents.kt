// Stands in for the OM SDK's ad events (OMSDK for Android, not served): the impression and the
// loaded event are recorded on their session.
package com.iab.omid.library.discovery2.adsession

import com.iab.omid.library.discovery2.adsession.media.VastProperties

class AdEvents private constructor(private val session: AdSession) {

    /**
     * Makes no started, finished or impression-owner checks, which the SDK makes here.
     */
    fun impressionOccurred() = session.record("impressionOccurred")

    fun loaded(vastProperties: VastProperties) =
        session.record("loaded ${vastProperties.position} autoPlay=${vastProperties.isAutoPlay}")

    companion object {
        @JvmStatic
        fun createAdEvents(session: AdSession?): AdEvents = AdEvents(requireNotNull(session) { "AdSession is null" })
    }
}
