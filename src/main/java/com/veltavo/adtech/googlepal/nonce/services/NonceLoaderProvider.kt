/*
 * Keeps a NonceLoader in step with the consent settings. Each new non-null consent value creates a
 * loader on the main dispatcher. The newest loader is held in a StateFlow that is collected
 * eagerly in the SDK scope. Callers suspend in getNonceLoader until the first loader exists.
 */
package com.veltavo.adtech.googlepal.nonce.services

import com.veltavo.adtech.googlepal.nonce.ConsentSettings
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.withContext
import timber.log.Timber

class NonceLoaderProvider(
  consentSettingsState: StateFlow<ConsentSettings?>,
  createNonceLoaderAdapter: (ConsentSettings) -> NonceLoader,
  mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
  sdkCoroutineScope: CoroutineScope = CoroutineScope(mainDispatcher),
) {
  /**
   * Starts as null and stays null until the first non-null consent arrives. A later null consent
   * is filtered out, so the previous loader stays current.
   */
  private val loaderState: StateFlow<NonceLoader?> =
    consentSettingsState
      .filterNotNull()
      .map { consentSettings ->
        withContext(mainDispatcher) {
          Timber.d("Initializing new nonce loader for consent settings: $consentSettings")
          createNonceLoaderAdapter(consentSettings)
        }
      }
      .stateIn(
        sdkCoroutineScope,
        SharingStarted.Eagerly,
        null,
      )

  /**
   * Returns the current loader at once if one exists; otherwise it suspends until the first
   * consent value produces one, so it never returns null.
   */
  suspend fun getNonceLoader(): NonceLoader = loaderState.filterNotNull().first()
}
