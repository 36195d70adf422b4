/*
 * Watches DRM key statuses against the key IDs of the currently selected tracks, and reacts when a
 * key in use reports output not allowed. Track changes, observed on the main thread, refresh the
 * key-ID set, and updateKeyStatuses refreshes the status list; both then run the same check. On a
 * match it calls clearSelection on the track selection controller and publishes a handled error
 * event marked for internal retry.
 */
package com.veltavo.player.drm

import androidx.media3.common.Tracks
import androidx.media3.exoplayer.drm.ExoMediaDrm
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.ErrorRetryInfo
import com.veltavo.player.common.models.ErrorRetryType
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.exoplayer.TracksChangedSource
import com.veltavo.player.tracks.TrackSelectionController
import com.veltavo.player.utils.TaskRunner
import com.veltavo.player.utils.drm.PsshKeyIdParser
import com.veltavo.player.utils.lifecycle.PlayerLifecycleObserver
import com.veltavo.player.utils.log.PlayerLogger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.nio.ByteBuffer
import java.util.UUID

internal class KeyStatusMonitor(
    exoPlayerTrackReporterContract: TracksChangedSource,
    private val trackSelectorWrapper: TrackSelectionController,
    private val eventPublisher: PlayerEventListener
) : PlayerLifecycleObserver {

    /**
     * Key IDs from the selected tracks' DRM init data; stays null until the first tracks change,
     * so checks wait for it.
     */
    private var drmKeyIds: Set<UUID>? = null
    /**
     * Latest parsed statuses; null until reported, or when a report holds no usable key IDs.
     */
    private var keyStatuses: List<KeyStatus>? = null

    override val compositeDisposable = CompositeDisposable()

    init {
        exoPlayerTrackReporterContract.observeTracksChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { tracksChanged ->
                drmKeyIds = collectTrackKeyIds(tracksChanged.tracks)
                // Re-check on each track change, since a newly selected track may use a key
                // already reported as blocked.
                enforceOutputRestrictions()
            }
            .addTo(compositeDisposable)
    }

    fun updateKeyStatuses(keyStatus: List<ExoMediaDrm.KeyStatus>) {
        keyStatuses = keyStatus.toKeyStatuses()
        enforceOutputRestrictions()
    }

    /**
     * Only selected tracks count; the linked set drops key IDs shared between tracks and keeps
     * first-seen order.
     */
    private fun collectTrackKeyIds(tracks: Tracks): Set<UUID> {
        val keyIds = LinkedHashSet<UUID>()
        tracks
            .groups
            .forEach { group ->
                for (index in 0 until group.length) {
                    if (group.isTrackSelected(index)) {
                        val format = group.getTrackFormat(index)
                        format.drmInitData?.let { initData ->
                            keyIds.addAll(PsshKeyIdParser.extractKeyIds(initData))
                        }
                    }
                }
            }
        return keyIds
    }

    private fun enforceOutputRestrictions() {
        // Both inputs can arrive in either order, so the check returns silently until each has
        // been set at least once.
        val trackKeyIds = drmKeyIds ?: return
        val statuses = keyStatuses ?: return
        // Only the first blocked key that a selected track uses triggers the response; the
        // remaining statuses are not examined.
        statuses
            .firstOrNull { keyStatus ->
                // Status 2: output not allowed
                keyStatus.status == 2 && trackKeyIds.contains(keyStatus.keyId)
            }?.let { keyStatus ->
                PlayerLogger.debug(
                    "KeyStatus for ${keyStatus.keyId} with output not allowed." +
                        "Requesting restriction to lowest protection requirements."
                )
                trackSelectorWrapper.clearSelection()

                // The error event goes to TaskRunner after the selection is cleared, flagged as
                // handled with retry count zero.
                TaskRunner.execute {
                    eventPublisher.onEvent(
                        PlayerEvent.ErrorEvent(
                            40011,
                            DrmException("Received drm key with output not allowed, restricting video to attempt playback recovery."),
                            shouldBeReported = true,
                            isHandled = true,
                            retryInfo = ErrorRetryInfo(
                                retryCount = 0,
                                retryType = ErrorRetryType.INTERNAL_RETRY
                            )
                        )
                    )
                }
            }
    }

    /**
     * Entries whose key ID is shorter than 16 bytes are dropped.
     */
    private fun List<ExoMediaDrm.KeyStatus>.toKeyStatuses(): List<KeyStatus>? {
        val keyStatuses = mutableListOf<KeyStatus>()
        forEach { keyStatus ->
            val keyId = parseKeyId(keyStatus.keyId)
            if (keyId != null) {
                KeyStatus(
                    keyId = keyId,
                    status = keyStatus.statusCode
                ).let { status ->
                    keyStatuses.add(status)
                }
            }
        }

        // An empty result becomes null, which makes the next check return early.
        return if (keyStatuses.isEmpty()) null else keyStatuses
    }

    private fun parseKeyId(byteArray: ByteArray): UUID? {
        if (byteArray.size < 16) {
            return null
        }
        val byteBuffer: ByteBuffer = ByteBuffer.wrap(byteArray)
        // ByteBuffer is big-endian by default: bytes 00 01 … 0F give high 0x0001020304050607 and
        // low 0x08090A0B0C0D0E0F; bytes past 16 are ignored.
        val highBits = byteBuffer.getLong()
        val lowBits = byteBuffer.getLong()
        return UUID(highBits, lowBits)
    }

    data class KeyStatus(val keyId: UUID, val status: Int)
}
