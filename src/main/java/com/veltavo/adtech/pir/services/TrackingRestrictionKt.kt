/*
 * Reports tracking as restricted when the session limits it, Maave disallows it, or a non-CTV GDPR
 * session lacks Maave data.
 */
package com.veltavo.adtech.pir.services

import com.veltavo.adtech.core.models.SessionMetadata

fun isTrackingRestricted(
    session: SessionMetadata,
    isCtv: Boolean,
    gdpr: Boolean,
): Boolean =
    when {
        session.limitAdTracking == true || session.maave?.trackingAllowed == false -> true
        !isCtv && gdpr && session.maave == null -> true
        else -> false
    }
