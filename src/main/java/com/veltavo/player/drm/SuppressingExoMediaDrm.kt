/*
 * Wraps a media DRM instance so that any exception thrown while closing a session is swallowed
 * instead of crashing playback. The failure is published as a handled, reportable error event with
 * code 40016 and internal retry info, posted via the main thread. It is also logged as a warning.
 */
package com.veltavo.player.drm

import androidx.media3.exoplayer.drm.ExoMediaDrm
import com.veltavo.player.capabilities.DecoderCapabilityProvider
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.ErrorRetryInfo
import com.veltavo.player.common.models.ErrorRetryType
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.utils.TaskRunner
import com.veltavo.player.utils.log.PlayerLogger

/**
 * This class overrides the closeSession logic of the MediaDrm object to prevent crashes and report
 * any Exception as an error event.
 *
 */
class SuppressingExoMediaDrm(
    exoMediaDrm: ExoMediaDrm,
    private val eventPublisher: PlayerEventListener,
    capabilitiesProvider: DecoderCapabilityProvider
) : WidevineExoMediaDrm(exoMediaDrm, capabilitiesProvider, eventPublisher) {

    override fun closeSession(sessionId: ByteArray) {
        try {
            super.closeSession(sessionId)
        } catch (e: Exception) {
            // The original exception is kept as the cause of a DrmWrapperException, so its message
            // and stack reach listeners.
            TaskRunner.runOnMainThread {
                eventPublisher.onEvent(
                    PlayerEvent.ErrorEvent(
                        40016,
                        DrmWrapperException(e.message, e),
                        shouldBeReported = true,
                        isHandled = true,
                        retryInfo = ErrorRetryInfo(
                            retryType = ErrorRetryType.INTERNAL_RETRY
                        )
                    )
                )
            }

            // The warning is logged on the calling thread, separately from the event dispatch.
            PlayerLogger.warnWithTag(
                TAG,
                "Suppressing unexpected exception that occurred when closing the MediaDrm session: $e"
            )
        }
    }

    companion object {
        const val TAG = "ExceptionSuppressingExoMediaDrm"
    }
}
