/*
 * Converts this module's request and consent types into PAL's NonceRequest and ConsentSettings by
 * copying fields one to one into the PAL builders.
 */
package com.veltavo.adtech.googlepal.nonce.adapters

import com.veltavo.adtech.googlepal.nonce.ConsentSettings
import com.veltavo.adtech.googlepal.nonce.services.NonceRequestConfig
import com.google.ads.interactivemedia.pal.NonceRequest
import com.google.android.tv.ads.g
import com.google.ads.interactivemedia.pal.ConsentSettings as PalConsentSettings

fun NonceRequestConfig.toPalRequest(): NonceRequest =
  NonceRequest.builder()
    .c(descriptionUrl)
    .d(isIconSupported)
    .h(omidVersion)
    .f(omidPartnerName)
    .g(omidPartnerVersion)
    .j(playerType)
    .k(playerVersion)
    .l(ppid)
    .m(sessionId)
    .n(supportedApiFrameworks)
    .p(screenDimensions.width)
    .o(screenDimensions.height)
    .q(willAdAutoPlay)
    .willAdPlayMuted(willAdPlayMuted)
    .apply {
      // Only when isAndroidTv is true does the builder receive i(g()); otherwise that call is left
      // out entirely.
      if (isAndroidTv) {
        i(g())
      }
    }.build()

/**
 * Only allowStorage is carried over into the PAL consent settings.
 */
fun ConsentSettings.toPalSettings(): PalConsentSettings =
  PalConsentSettings.builder()
    .a(this.allowStorage)
    .build()
