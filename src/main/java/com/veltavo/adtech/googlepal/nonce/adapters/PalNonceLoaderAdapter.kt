/*
 * Loads a nonce through PAL's NonceLoader and wraps the returned NonceManager in PalNonce. PAL
 * loader failures are turned into this module's NonceGenerationException.
 */
package com.veltavo.adtech.googlepal.nonce.adapters

import android.content.Context
import com.veltavo.adtech.googlepal.nonce.ConsentSettings
import com.veltavo.adtech.googlepal.nonce.NonceGenerationException
import com.veltavo.adtech.googlepal.nonce.NonceResult
import com.veltavo.adtech.googlepal.nonce.services.NonceLoader
import com.veltavo.adtech.googlepal.nonce.services.NonceRequestConfig
import com.google.ads.interactivemedia.pal.NonceLoaderException
import kotlinx.coroutines.tasks.await
import com.google.ads.interactivemedia.pal.NonceLoader as PalNonceLoader

class PalNonceLoaderAdapter(
  consentSettings: ConsentSettings,
  appContext: Context,
  private val nonceLoader: PalNonceLoader = PalNonceLoader(appContext, consentSettings.toPalSettings()),
) : NonceLoader {
  /**
   * Suspends on the PAL task via await. Only NonceLoaderException is rethrown as
   * NonceGenerationException; any other failure propagates unchanged.
   */
  override suspend fun loadNonce(requestConfig: NonceRequestConfig): NonceResult = try {
    PalNonce(nonceLoader.loadNonceManager(requestConfig.toPalRequest()).await())
  } catch (e: NonceLoaderException) {
    throw NonceGenerationException(e)
  }
}
