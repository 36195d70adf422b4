/*
 * Handles a DRM failure by forcing Widevine L3 in the shared CapabilityOverrides, capping video
 * resolution, and retrying at most once through the base class. evaluateRecovery accepts the error
 * outright while retryCount is zero and leaves later errors to the base evaluation. retryPlayback
 * applies both restrictions before the base retry runs.
 */
package com.veltavo.player.errors.recovery.usecases

import android.os.Handler
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.playbackinfo.capabilities.WidevineLevel
import com.veltavo.player.capabilities.CapabilityOverrides
import com.veltavo.player.errors.recovery.BaseErrorRecovery
import com.veltavo.player.errors.recovery.ErrorRecoveryAttributes
import com.veltavo.player.errors.recovery.ErrorRecoveryRegistrar
import com.veltavo.player.errors.recovery.ErrorRecoveryResult
import com.veltavo.player.errors.recovery.SuccessfulErrorRecoveryReport as SuccessfulRecoveryReport
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.tracks.TrackSelectionController
import com.veltavo.player.utils.VideoResolution

/**
 * DRM playback recovery overrides the security level to 'L3' in the capability overrides,
 * restricts the maximum video resolution and retries playback once.
 */
internal class DrmSecurityLevelRecovery(
    exoPlayerWrapper: ExoPlayerWrapper,
    errorRecoveryUseCaseRegistrar: ErrorRecoveryRegistrar,
    handler: Handler = Handler(),
    eventConsumer: PlayerEventObservables,
    playerStateManager: PlayerStateManager,
    private val trackSelectorWrapper: TrackSelectionController
) :
    BaseErrorRecovery(
        exoPlayerWrapper = exoPlayerWrapper,
        errorRecoveryUseCaseRegistrar = errorRecoveryUseCaseRegistrar,
        handler = handler,
        errorRecoveryAttributes = ErrorRecoveryAttributes(maxRetry = 1),
        eventConsumer = eventConsumer,
        playerStateManager = playerStateManager
    ) {

    /**
     * First retry at L3, then at the second time, let the chips fall as they may.
     */
    override fun evaluateRecovery(cause: Throwable, errorState: PlayerEvent.ErrorEvent): ErrorRecoveryResult {
        // On the first error the result is built here, marked as handled and reported, and the
        // base evaluation is not called.
        return if (retryCount == 0) ErrorRecoveryResult(isHandled = true, shouldBeReported = true)
        else super.evaluateRecovery(cause, errorState)
    }

    override fun retryPlayback() {
        // Both restrictions are set before the base retry so that they are in effect when it runs.
        restrictDrmToL3()
        trackSelectorWrapper.setMaxVideoResolution(VideoResolution.HighQuality)
        super.retryPlayback()
    }

    override fun buildSuccessReport(): SuccessfulRecoveryReport =
        DrmSecurityLevelException(
            "Successfully recovered from Drm exception by restricting Drm security level to L3. $recoveryReport",
            lastError
        ).run(::SuccessfulRecoveryReport)

    private fun restrictDrmToL3() {
        // The overrides are enabled even when both values below are null, in which case those
        // values stay null.
        CapabilityOverrides.overrideEnabled = true
        CapabilityOverrides.drmInfo =
            CapabilityOverrides.drmInfo?.run {
                val widevine = cdm.widevine.copy(level = WidevineLevel.L3)
                // This local cdm shadows the property, and it is what copy(cdm = cdm) below
                // receives.
                val cdm = cdm.copy(widevine = widevine)

                copy(cdm = cdm)
            }
        CapabilityOverrides.contentProtection =
            CapabilityOverrides.contentProtection?.run {
                // Only the first content decryption module is kept, copied with security level L3,
                // and the list is replaced by that single entry; first() throws on an empty list.
                val widevine = contentDecryptionModules.first().copy(securityLevel = "L3")
                copy(contentDecryptionModules = listOf(widevine))
            }
    }

    private companion object
}
