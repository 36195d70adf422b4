/*
 * Exposes the current title, the subtitle and a metadata-allowed flag as LiveData. Each content
 * metadata change copies its title and subtitle straight into their LiveData. Each change to the
 * prohibited APIs sets the flag to false exactly when METADATA is in the set and to true
 * otherwise. The subscription starts in init, after the LiveData fields exist.
 */
package com.veltavo.player.ui.overlay.playercontrols

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.ui.common.PlaybackApi

internal class PlayerInfoViewModel(
        id: String,
        playerEvents: PlayerEventObservables
) : PlayerControlsPresenter(id, playerEvents), ControlsDataBindings {
    private val titleLiveData = MutableLiveData<String?>()
    private val subtitleLiveData = MutableLiveData<String?>()

    private val metadataVisibleLiveData = MutableLiveData(true)

    override val title: LiveData<String?> get() = titleLiveData
    override val subtitle: LiveData<String?> get() = subtitleLiveData

    /**
     * isLoading returns the metadata-allowed flag: true at start and whenever METADATA is not
     * prohibited.
     */
    override val isLoading: LiveData<Boolean> get() = metadataVisibleLiveData

    init {
        subscribeToEvents()
    }

    override fun onContentMetadataChanged(contentMetadata: ContentMetadata) {
        titleLiveData.value = contentMetadata.title
        subtitleLiveData.value = contentMetadata.subtitle
    }

    override fun onProhibitedApisChanged(prohibitedPlaybackApis: Set<PlaybackApi>) {
        if (PlaybackApi.METADATA in prohibitedPlaybackApis) {
            metadataVisibleLiveData.value = false
        } else {
            metadataVisibleLiveData.value = true
        }
    }
}
