/*
 * Parses with UriTemplate.fromTemplate; a malformed template is logged together with its URL and
 * gives null rather than an exception.
 */
package com.veltavo.adtech.freewheel.videoview.domain

import com.damnhandy.uri.template.MalformedUriTemplateException
import com.damnhandy.uri.template.UriTemplate
import timber.log.Timber

/**
 * Reads a video view URL of the SSAI info as a URI template (its `ct` and `init` variables are
 * filled per report); null when it is not a valid template.
 */
internal fun parseVideoViewUrl(url: String): UriTemplate? =
    try {
        // Only MalformedUriTemplateException is caught, so other exceptions still reach the
        // caller.
        UriTemplate.fromTemplate(url)
    } catch (e: MalformedUriTemplateException) {
        Timber.e(e, "VideoView url is not a template: %s", url)
        null
    }
