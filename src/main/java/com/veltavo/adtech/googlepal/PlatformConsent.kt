package com.veltavo.adtech.googlepal

import com.veltavo.adtech.common.models.FormFactor
import com.veltavo.adtech.common.models.Platform

/**
 * Connected TV devices show no in-app tracking consent (the same rule the playback request's
 * tracking restriction applies to CTV), so PAL's user tracking does not wait on it there.
 */
internal val Platform.ignoresTrackingConsent: Boolean
    get() = formFactor == FormFactor.CONNECTED_TV
