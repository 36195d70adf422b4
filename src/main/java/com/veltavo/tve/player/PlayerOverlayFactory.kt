/*
 * Builds the overlay factories a player is created with. getOverlays always adds controls, track
 * selection, server-side ads, errors and metadata, then the ad SDK's overlays, and only for
 * non-channel playback adds skip-section and up-next. Overlays are matched by config id:
 * player_next and server_side_ad_overlay in the controls policy are the ids given to the up-next
 * and server-side ad configs here. The up-next callbacks write PlayerVideoMapper.lastPlayerState
 * and forward the provider's next video to the caller's callbacks.
 */
package com.veltavo.tve.player

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.veltavo.adtech.sdk.defaultsdk.AdSdk
import com.veltavo.luna.data.models.Video
import com.veltavo.player.common.core.PlaybackType
import com.veltavo.player.overlay.trackselection.TrackSelectionOverlayConfig
import com.veltavo.player.overlay.trackselection.TrackSelectionOverlayFactory
import com.veltavo.player.overlay.trackselection.TrackSelectionOverlayPolicy
import com.veltavo.player.skipsection.overlay.SkipSectionOverlayConfig
import com.veltavo.player.skipsection.overlay.SkipSectionOverlayFactory
import com.veltavo.player.skipsection.overlay.SkipSectionOverlayPolicy
import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.veltavo.player.ui.overlay.playercontrols.OverlayVisibilityRules
import com.veltavo.player.ui.overlay.playercontrols.PlayerControlsOverlayConfig
import com.veltavo.player.ui.overlay.playercontrols.PlayerControlsOverlayFactory
import com.veltavo.player.ui.overlay.serversidead.ServerSideAdFactory
import com.veltavo.player.ui.overlay.serversidead.ServerSideAdOverlayConfig
import com.veltavo.player.ui.overlay.serversidead.ServerSideOverlayPolicy
import com.veltavo.player.ui.overlay.upnext.UpNextOverlayConfig
import com.veltavo.player.ui.overlay.upnext.UpNextOverlayFactory
import com.veltavo.player.ui.overlay.upnext.UpNextOverlayPolicy
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.extensions.ChannelContentCheck
import com.veltavo.tve.player.mapper.PlayerVideoMapper
import com.veltavo.tve.player.model.PlayerInitParams
import com.veltavo.tve.player.overlay.PlayerMetaDataOverlayFactory
import com.veltavo.tve.player.overlay.error.ErrorOverlayConfig
import com.veltavo.tve.player.overlay.error.ErrorOverlayContent
import com.veltavo.tve.player.overlay.error.ErrorOverlayFactory
import com.veltavo.tve.ui.components.presenters.MetaDataRepository

/**
 * The up-next provider supplies the next video to the overlay and its callbacks; the ad SDK adds
 * overlays, the repository feeds the metadata overlay, and the config use case decides the error
 * overlay's retry button.
 */
class PlayerOverlayFactory(
    private val upNextContentMetaDataProvider: UpNextMetaDataProvider,
    private val adTechSdk: AdSdk,
    private val metaDataRepository: MetaDataRepository,
    private val getConfigUseCase: GetConfigUseCase
) {
    /**
     * Read from the ad SDK on every access, so getOverlays takes its current list.
     */
    val adTechOverlays: List<OverlayFactory>
        get() = adTechSdk.overlays

    fun createSkipSectionOverlay(context: Context): SkipSectionOverlayFactory {
        return SkipSectionOverlayFactory(
            context = context,
            overlayConfig = SkipSectionOverlayConfig(
                // The player's rules: shown with the controls, it hides the overlays it outranks.
                policy = SkipSectionOverlayPolicy()
            )
        )
    }

    /**
     * Runs when the end card is closed: reports the autoplay as cancelled before handing over the
     * next video with false as the flag.
     */
    private fun skipWithCancel(
        autoPlayCancelled: (Boolean) -> Unit,
        skipToNextCallback: (Boolean, Video) -> Unit
    ) {
        autoPlayCancelled.invoke(true)
        skipToNextCallback.invoke(false, upNextContentMetaDataProvider.nextContent)
    }

    /**
     * Runs on the up-next skip action: with a non-empty id it clears the cancel flag and hands
     * over the next video with true; with an empty id neither callback runs.
     */
    private fun autoPlayNextContent(
        nextContentId: String,
        skipToNextCallback: (Boolean, Video) -> Unit,
        autoPlayCancelled: (Boolean) -> Unit
    ) {
        if (nextContentId.isNotEmpty()) {
            autoPlayCancelled.invoke(false)
            skipToNextCallback.invoke(true, upNextContentMetaDataProvider.nextContent)
        }
    }

    /**
     * Runs when the end card times out: clears the cancel flag and hands over the next video with
     * false.
     */
    private fun skipWithoutCancel(
        autoPlayCancelled: (Boolean) -> Unit,
        skipToNextCallback: (Boolean, Video) -> Unit
    ) {
        autoPlayCancelled.invoke(false)
        skipToNextCallback.invoke(false, upNextContentMetaDataProvider.nextContent)
    }

    @Suppress("LongMethod")
    fun createUpNextOverlay(
        context: Context,
        skipToNextCallback: (Boolean, Video) -> Unit,
        autoPlayCancelled: (Boolean) -> Unit
    ): UpNextOverlayFactory {
        // Id player_next at view order 9. Inside each lambda, skipToNextCallback and
        // autoPlayCancelled are this method's parameters, not the named config arguments, so the
        // caller's callbacks get the results; the value the overlay passes in is ignored. The next
        // video's id is read when the skip action fires, not when the config is built.
        val config = UpNextOverlayConfig(
            "player_next",
            9u,
            UpNextOverlayPolicy(),
            null,
            null,
            skipToNextCallback = { _ ->
                PlayerVideoMapper.lastPlayerState = PlaybackType.END_CARD
                autoPlayNextContent(upNextContentMetaDataProvider.nextContent.id, skipToNextCallback, autoPlayCancelled)
            },
            endCardCloseCallback = { _ ->
                skipWithCancel(autoPlayCancelled, skipToNextCallback)
            },
            // The overlay has already changed the content: the next video is only recorded here.
            endCardTimeoutCallback = { _ ->
                PlayerVideoMapper.lastPlayerState = PlaybackType.CONTINUOUS
                skipWithoutCancel(autoPlayCancelled, skipToNextCallback)
            }
        )
        return UpNextOverlayFactory(
            context = context,
            upNextOverlayConfig = config,
            upNextContentMetadataFetcher = upNextContentMetaDataProvider
        )
    }

    fun createServerSideAdOverlay(context: Context, video: Video?, isChannel: Boolean): OverlayFactory {
        // A config exists only for channel playback, by video content or the isChannel flag;
        // otherwise null is passed. For example a null video with isChannel false gives null,
        // while a null video with isChannel true still gets order 10.
        val config = if ((video != null && ChannelContentCheck.isChannelContent(video)) || isChannel) {
            ServerSideAdOverlayConfig(
                id = "server_side_ad_overlay",
                zOrderIndex = 10u,
                policy = ServerSideOverlayPolicy()
            )
        } else {
            null
        }
        // The context must be an Activity; the cast throws a ClassCastException for any other
        // context.
        return ServerSideAdFactory(
            activity = context as Activity,
            serverSideAdOverlayConfig = config
        )
    }

    fun createErrorOverlay(context: Context, mvpdAuthCallback: () -> Unit): ErrorOverlayFactory {
        // The retry button is enabled only when the features config, its playbackErrorRetry and
        // retryButtonEnabled are present and true; any missing part gives false. Order 21 is the
        // highest set in this class, above 6, 9 and 10.
        val config = getConfigUseCase.getFeaturesConfig()
        return ErrorOverlayFactory(
            context = context,
            mvpdAuthCallback = mvpdAuthCallback,
            atvePlayerErrorOverlayConfig = ErrorOverlayConfig(
                id = "atve_error_overlay",
                zOrderIndex = 21,
                policy = ErrorOverlayContent(),
                shouldRetry = config?.playbackErrorRetry?.retryButtonEnabled == true
            )
        )
    }

    /**
     * getOverlays passes the class's own repository here, the one given to the constructor.
     */
    fun createMetaDataOverlay(context: Context, metaDataWatcher: MetaDataRepository): PlayerMetaDataOverlayFactory =
        PlayerMetaDataOverlayFactory(context, metaDataWatcher)

    fun createPlayerControlsOverlay(
        playerContainer: ViewGroup,
        backButtonClickListener: () -> Unit
    ): OverlayFactory {
        // track_selection and atve_error_overlay, the ids given to the track-selection and error
        // configs here, are not in the canBeVisibleWith set.
        return PlayerControlsOverlayFactory(
            parentView = playerContainer,
            config = PlayerControlsOverlayConfig(
                // The video's metadata and the partner logo show along with the controls, as their
                // policies say: showing the controls does not hide them.
                policy = OverlayVisibilityRules(
                    canBeVisibleWith = setOf(
                        "player_skip_section",
                        "player_cast_view",
                        "player_next",
                        "server_side_ad_overlay",
                        "age_rating_overlay",
                        "player_metadata",
                        "partner_logo"
                    )
                ),
                backButtonClickListener = backButtonClickListener
            )
        )
    }

    fun createTrackSelectionView(context: Context) = TrackSelectionOverlayFactory(
        context = context,
        overlayConfig = createTrackSelectionConfig()
    )

    /**
     * View order 6 sits below up-next (9) and server-side ads (10). Opening track selection hides
     * the overlays its policy does not show it with (the partner logo and metadata among them).
     */
    private fun createTrackSelectionConfig() = TrackSelectionOverlayConfig(
        id = "track_selection",
        zOrderIndex = 6u,
        policy = TrackSelectionOverlayPolicy()
    )

    /**
     * A new empty list on each access; adding it for channel playback leaves the result unchanged.
     */
    val noOverlays: List<OverlayFactory>
        get() = listOf()

    /*
    * This method returns list of Overlay objects supposed to be on screen.
    * */
    fun getOverlays(params: PlayerInitParams): List<OverlayFactory> {
        // This container's context builds every overlay, so it must be the Activity the
        // server-side ad overlay casts to.
        val controlsContainer = params.playerContainer
        val context = controlsContainer.context
        // Result order: these five, then the ad SDK's overlays, then the video-only overlays.
        val allOverlays = mutableListOf<OverlayFactory>(
            createPlayerControlsOverlay(controlsContainer, params.backButtonClickListener),
            createTrackSelectionView(context),
            createServerSideAdOverlay(context, params.playerInitData.video, params.isChannel),
            createErrorOverlay(context, params.mvpdAuthCallback),
            createMetaDataOverlay(context, metaDataRepository)
        )

        allOverlays.addAll(adTechOverlays)

        // Channel playback gets no skip-section or up-next overlay; any other playback gets both
        // from getVideoOverlays.
        if (params.isChannel) {
            allOverlays.addAll(noOverlays)
        } else {
            allOverlays.addAll(getVideoOverlays(params))
        }
        return allOverlays
    }

    private fun getVideoOverlays(params: PlayerInitParams): List<OverlayFactory> =
        listOf(
            createSkipSectionOverlay(params.playerContainer.context),
            createUpNextOverlay(
                context = params.playerContainer.context,
                skipToNextCallback = params.skipToNextCallback,
                autoPlayCancelled = params.autoPlayCancelled
            )
        )

    companion object
}
