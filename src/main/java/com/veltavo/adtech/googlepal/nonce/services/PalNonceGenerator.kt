/*
 * Each subscription to observePalNonce runs one bounded load: get the current loader, wait for a
 * known tracking state, build the request from the session id, PPID and screen size, then load. A
 * successful result is kept as lastNonce for getNonceManager. clear drops that result and starts a
 * fresh session id. setPpid only updates the storage, which is read at the next request.
 */
package com.veltavo.adtech.googlepal.nonce.services

import com.veltavo.adtech.core.services.ScreenSizeProvider
import com.veltavo.adtech.googlepal.nonce.GooglePalNonce
import com.veltavo.adtech.googlepal.nonce.NonceGenerationException
import com.veltavo.adtech.googlepal.nonce.NonceResult
import com.veltavo.adtech.googlepal.nonce.adapters.PpidStorage
import io.reactivex.Maybe
import java.util.UUID
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.rx2.rxMaybe
import kotlinx.coroutines.withTimeout
import timber.log.Timber

/**
 * The [NonceGenerator] of a PAL setup: each nonce is loaded by the current loader (built for the
 * current consent, see [NonceLoaderProvider]) for this generator's PAL session, the screen size
 * and, only while the user may be tracked, the stored PPID.
 *
 * Waiting for the loader and the tracking state, and loading, together take at most
 * [timeoutMillis]; a timeout or a PAL failure goes to [errorReporter] and gives no nonce.
 */
internal class PalNonceGenerator(
    private val nonceLoaderReference: suspend () -> NonceLoader,
    private val shouldTrackUser: StateFlow<Boolean?>,
    private val isAndroidTv: Boolean,
    private val isIconSupported: Boolean,
    private val ppidStorage: PpidStorage,
    private val displaySizeProvider: ScreenSizeProvider,
    private val errorReporter: NonceErrorListener?,
    private val timeoutMillis: Long = NONCE_TIMEOUT_MS,
) : NonceGenerator {
    /**
     * Volatile because clear replaces it while a load on another thread may be reading it.
     */
    @Volatile
    private var sessionId: String = newSessionId()

    @Volatile
    private var lastNonce: NonceResult? = null

    override fun setPpid(ppid: String?) {
        ppidStorage.setPpid(ppid)
    }

    /**
     * Also forgets the last nonce and starts a new PAL session.
     */
    override fun clear() {
        super.clear()
        lastNonce = null
        sessionId = newSessionId()
    }

    override fun getNonceManager(): NonceResult? = lastNonce

    /**
     * rxMaybe turns a null result into an empty Maybe and runs a new load per subscription;
     * uncaught exceptions reach subscribers as errors.
     */
    override fun observePalNonce(): Maybe<GooglePalNonce> = rxMaybe { generateNonce() }

    private suspend fun generateNonce(): GooglePalNonce? =
        try {
            // One timeout covers all three steps together: a loader ready after 1,000 ms followed
            // by 2,500 ms waiting on tracking hits the 3,000 ms limit before loading starts.
            withTimeout(timeoutMillis) {
                val loader = nonceLoaderReference()
                // A null state means not yet known, so the load waits rather than assume either
                // way.
                val trackUser = shouldTrackUser.filterNotNull().first()
                val result = loader.loadNonce(requestConfig(trackUser))
                // Stored only on success; a timeout or failure keeps the previous result.
                lastNonce = result
                result.nonce
            }
        } catch (e: TimeoutCancellationException) {
            Timber.w("Google PAL nonce timed out after $timeoutMillis ms")
            errorReporter?.onTimeout(e)
            null
        } catch (e: NonceGenerationException) {
            Timber.w(e, "Google PAL nonce failed")
            errorReporter?.onNonceError(e)
            null
        }

    private fun requestConfig(trackUser: Boolean) =
        NonceRequestConfig(
            // The PPID identifies the user to the ad server: sent only while tracking is allowed.
            ppid = ppidStorage.ppid?.takeIf { trackUser }.orEmpty(),
            sessionId = sessionId,
            screenDimensions = displaySizeProvider.size(),
            isAndroidTv = isAndroidTv,
            isIconSupported = isIconSupported,
        )

    private companion object {
        const val NONCE_TIMEOUT_MS = 3_000L

        fun newSessionId(): String = UUID.randomUUID().toString()
    }
}
