/*
 * Holds the inputs of one PAL nonce request: callers give the viewer, session, screen and device
 * fields, while description URL, OMID partner, player, API frameworks and autoplay settings
 * default unless overridden.
 */
package com.veltavo.adtech.googlepal.nonce.services

import com.veltavo.adtech.common.Dimensions

data class NonceRequestConfig(
    val ppid: String,
    val sessionId: String,
    val screenDimensions: Dimensions,
    val isAndroidTv: Boolean,
    val isIconSupported: Boolean,
    val descriptionUrl: String = "acmemedia.example",
    val omidPartnerName: String = "AcmeMedia2",
    val omidPartnerVersion: String = "2.4.0",
    val omidVersion: String = "1.3.23",
    val playerType: String = "Exoplayer",
    val playerVersion: String = "5.19.0",
    val supportedApiFrameworks: Set<Int> = setOf(7),
    val willAdAutoPlay: Boolean = true,
    val willAdPlayMuted: Boolean = false,
)
