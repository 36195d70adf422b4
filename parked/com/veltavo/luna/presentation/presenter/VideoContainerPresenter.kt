/*
 * Turns video ids or `Video` objects into media items and starts a player view with them. It first
 * collects the user's language preferences and a partner logo, then builds cast connection
 * metadata, and finally fetches and queues the following video. `loadVideo`, `loadVideosFromIds`
 * and `onLifecycleChanged` all go through `loadVideos`. That method either updates metadata on an
 * already initialized DRM player or subscribes for attributes and then calls
 * `initializeVideoPlayer`. `discoveryPlayerView` must be assigned before these run, and
 * `stopPlayback` tears down the subscriptions and the cast player.
 */
package com.veltavo.luna.presentation.presenter

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import attributes.PlayerUserAttributesStore
import com.veltavo.player.cast.data.SonicCastConnectionMetadata
import dependencies.NextVideoComponents
import dependencies.NextVideoDependencies
import di.LunaKoinComponent
import extensions.addTo
import extensions.isNotNull
import feature.CastFeature
import feature.PlayerFeature
import feature.UserFeature
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.net.URI
import java.util.Locale
import media.MediaItem
import media.PlaybackType
import model.PlayerUserAttributes
import model.Video
import model.VideoRoute
import model.VideoType
import navigation.EventDispatcher
import navigation.NavigationEvent
import navigation.NavigationTarget
import navigation.toNavigationData
import nextvideo.NextVideoRepository
import org.koin.core.inject
import playback.PlaybackStartMode
import playback.StreamType
import playerview.DiscoveryPlayerView
import playerview.PlayerConfig
import provider.PlayerUserFeatureProvider
import repository.VideoRepository
import selection.PlayerSelectorProvider

/**
 * Collects the subscriptions from `fetchNextVideo` and `loadVideos`; `stopPlayback` calls `clear`,
 * which cancels them and still lets new subscriptions be added later.
 */
class VideoContainerPresenter(
    val disposables: CompositeDisposable = CompositeDisposable()
) : LunaKoinComponent, LifecycleObserver {

    /**
     * Reading this before it is assigned throws `UninitializedPropertyAccessException`, which
     * includes the next-video callback, `canAutoPlay`, `loadVideos` and `stopPlayback`.
     */
    lateinit var discoveryPlayerView: DiscoveryPlayerView
    /**
     * Acts as the active flag: `initializeVideoPlayer` leaves the player alone while it is null,
     * and `stopPlayback` tears down only when it is non-null, then nulls it, so a second stop does
     * nothing.
     */
    var lifecycleOwner: LifecycleOwner? = null
    /**
     * The latest `loadVideos` subscription, kept so the next load can dispose it before
     * subscribing again; it is also held in `disposables`.
     */
    var disposable: Disposable? = null
    /**
     * `canAutoPlay` needs this non-null, and `playNextVideo` dispatches through it.
     */
    var dispatcher: EventDispatcher? = null

    val playerErrorLoginSubject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Emits only when the value changes to true, so an input of true, true, false, true yields two
     * emissions; `publish().autoConnect()` connects on the first subscriber and shares that one
     * upstream among all subscribers.
     */
    val playerErrorLogin: Observable<Boolean> = playerErrorLoginSubject
        .distinctUntilChanged()
        .filter { isLoggedOut -> isLoggedOut }
        .publish() // ensure emitted events survive disposing.
        .autoConnect()

    /**
     * Koin lazies are resolved on the first `.value` read; the accessor functions below wrap some
     * of them.
     */
    val playerConfigLazy: Lazy<PlayerFeature> = inject()

    val nextVideoLazy: Lazy<NextVideoDependencies> = inject()

    val playerSelectorLazy: Lazy<PlayerSelectorProvider> = inject()

    val videoRepositoryLazy: Lazy<VideoRepository> = inject()

    val userFeatureLazy: Lazy<UserFeature> = inject()

    val pageLazy: Lazy<CastFeature> = inject()

    val nextVideoRepositoryLazy: Lazy<NextVideoRepository> = inject()

    fun playerConfig(): PlayerFeature {
        return playerConfigLazy.value
    }

    fun nextVideoRepository(): NextVideoRepository {
        return nextVideoRepositoryLazy.value
    }

    /**
     * Property initializers run in declaration order, so `userFeature()` works here only because
     * `userFeatureLazy` is declared above; moving these lines earlier would read a null field.
     */
    val playerUserAttributesStore = PlayerUserAttributesStore(userFeature())

    val playerUserFeatureProvider = PlayerUserFeatureProvider(userFeature())

    fun videoRepository(): VideoRepository {
        return videoRepositoryLazy.value
    }

    fun userFeature(): UserFeature {
        return userFeatureLazy.value
    }

    /**
     * Receives each fetched next video before it is appended to the player's queue.
     */
    val upNextVideoSubject: PublishSubject<Video> = PublishSubject.create()

    /**
     * While true, `initializeVideoPlayer` also fetches the next video for the first item.
     */
    var isFirstLoad: Boolean = true

    var isEnabled: Boolean = true

    /**
     * Fetch the next video to play
     */
    fun fetchNextVideo(mediaItem: MediaItem?) {
        // Channels have no next video to fetch
        val disposable = mediaItem?.takeIf { it.metadata?.streamType != StreamType.Channel }?.let {
            // Fetches on the io scheduler and delivers on the main thread because the callback
            // adds an item to the view; the subscription joins `disposables`, so `stopPlayback`
            // cancels a fetch still in flight.
            nextVideoRepository().fetchNextVideo(it.mediaId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { video ->
                        upNextVideoSubject.onNext(video)
                        discoveryPlayerView.addItem(video.toMediaItem())
                    },
                    { error ->
                        cs.a_2.a.e(
                            error,
                            "Failed to fetch next video for [${it.mediaId}]"
                        )
                    })
                .also { subscription -> subscription.addTo(disposables) }
        }
        // `disposable` is null exactly when `mediaItem` is null or is a channel.
        if (disposable == null) {
            cs.a_2.a.m("Fetching next video for [${mediaItem?.mediaId}] skipped")
        }
    }

    fun initializeVideoPlayer(
        mediaItemList: List<MediaItem>,
        playerUserAttributes: PlayerUserAttributes = PlayerUserAttributes(),
        partnerLogoUrl: String? = null
    ) {
        // When `lifecycleOwner` is null the whole player setup is skipped, but the next-video
        // fetch below still runs.
        lifecycleOwner?.also {
            val playerView = discoveryPlayerView
            val nextVideo = nextVideoLazy.value
            val nextVideoComponents = NextVideoComponents(
                nextVideo.playerNextVideo,
                nextVideo.discoveryNextVideo,
                nextVideo.discoveryNextVideoSubject,
                nextVideo.upNextVideoSubject
            )
            val playerSelector = playerSelectorLazy.value.discoveryPlayerSelector
            val castFeature = pageLazy.value
            // Only the first item decides CHANNEL or VIDEO for the cast metadata; an empty list
            // gives VIDEO.
            val isChannel = mediaItemList.firstOrNull()?.metadata?.streamType == StreamType.Channel
            val castDataSource = castFeature.castDataSource
            // `URI` throws on a malformed base URL, and `host` is null when the URL has no
            // authority part.
            val host = URI(castDataSource.lunaConfig.getBaseUrl()).host
            val token = castDataSource.tokenProvider.getToken()
            val realm = castDataSource.lunaConfig.preferences.getString("lunaConfigRealm", "")
            val appName = castDataSource.lunaConfig.preferences.getString("lunaConfigAppName", "")
            // Lowercasing with `Locale.ROOT` keeps the site id independent of the device locale.
            val siteId = castDataSource.siteRepository.localSource.preferences.getString("siteIdKey", "")
                .toLowerCase(Locale.ROOT)
            val contentType = if (isChannel) "CHANNEL" else "VIDEO"
            val metadata = SonicCastConnectionMetadata(
                host,
                token,
                realm,
                siteId,
                appName,
                contentType = contentType
            )
            playerView.initializePlayer(
                mediaItemList,
                it,
                nextVideoComponents,
                playerSelector,
                PlayerConfig(
                    metadata,
                    playerUserAttributes.preferredAudioLanguages,
                    playerUserAttributes.preferredTextLanguages,
                    playerUserAttributes.defaultLanguage,
                    playerUserAttributes.subtitlesEnabled,
                    partnerLogoUrl
                )
            )
        }

        if (isFirstLoad) {
            // Fetch next video to play
            fetchNextVideo(mediaItemList.firstOrNull())
        }
    }

    /**
     * True only when the player is not paused and a dispatcher has been set.
     */
    fun canAutoPlay() =
        !discoveryPlayerView.playerViewState.playback.playerPaused
                && dispatcher.isNotNull()

    fun loadVideos(mediaItemList: List<MediaItem>) {
        // With a DRM player already running, only the first item's UI metadata is pushed and the
        // other items are ignored; an empty list changes nothing.
        if (discoveryPlayerView.isDrmPlayerInitialized()) {
            mediaItemList.firstOrNull()?.metadata?.also { metadata ->
                discoveryPlayerView.updateMetadata(
                    MediaItem.UiMetadata(
                        metadata.title,
                        metadata.showName,
                        metadata.videoMetadata,
                        metadata.streamType
                    )
                )
            }
        } else {
            // Logged-in users get their profile's attributes, and any error falls back to default
            // `PlayerUserAttributes`.
            val playerUserAttributesObservable = if (playerUserFeatureProvider.isLoggedIn()) {
                playerUserFeatureProvider.userFeature
                    .getPlayerUserAttributes(playerUserFeatureProvider.profileId())
                    .toObservable()
                    .onErrorReturnItem(PlayerUserAttributes())
            } else {
                // Logged-out users get the default audio languages as both audio and text
                // preferences, or an empty list on error.
                playerUserFeatureProvider.userFeature
                    .getDefaultAudioLanguages()
                    .toObservable()
                    .onErrorReturnItem(emptyList())
                    .map { PlayerUserAttributes(preferredAudioLanguages = it, preferredTextLanguages = it) }
            }

            // Errors become an empty list, so the partner below is null and no logo is passed.
            val partnerAttributes = userFeature().getPartners().onErrorReturnItem(emptyList())

            // Disposing the previous load keeps an older, slower request from initializing the
            // player after a newer one.
            disposable?.dispose()

            // Pairs the first emission of each source and keeps only the first partner; for the
            // logo, a blank transparent logo falls back to `logoUrl`, so ("", "a.png") gives
            // "a.png".
            val subscription =
                playerUserAttributesObservable.
                zipWith(partnerAttributes, { playerUserAttributes, partners ->
                    Pair(playerUserAttributes, partners.firstOrNull())
                }).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(
                    { (playerUserAttributes, partner) ->
                        initializeVideoPlayer(
                            mediaItemList = mediaItemList,
                            playerUserAttributes = playerUserAttributes,
                            partnerLogoUrl = partner?.transparentLogoUrl?.takeIf { it.isNotBlank() }
                                ?: partner?.logoUrl
                        )
                    },
                    {
                        cs.a_2.a.e(
                            it,
                            "Failed to get list of default audio languages and partners list"
                        )
                        // Even on failure the player is initialized, with default attributes and
                        // no partner logo.
                        initializeVideoPlayer(
                            mediaItemList = mediaItemList
                        )
                    }
                )
            subscription.addTo(disposables)
            // Kept both in `disposables`, for `stopPlayback`, and in the field, for the next load.
            disposable = subscription
        }
    }

    /**
     * A null id still reaches `loadVideos`, with an empty list.
     */
    fun onLifecycleChanged(videoId: String?, autoPlay: Boolean) {
        videoId?.let { loadVideosFromIds(listOf(it), autoPlay) }
            ?: loadVideosFromIds(emptyList(), autoPlay)
    }

    fun loadVideo(video: Video, autoPlay: Boolean, requestPartnerFeed: Boolean) {
        // The requested type survives only for live and replay content; `toMediaItem` maps every
        // other type to on-demand.
        val typeRequested = if (requestPartnerFeed) {
            PlaybackType.PartnerFeed
        } else {
            PlaybackType.Standard
        }
        loadVideos(
            listOf(video).mapIndexed { index, item ->
                item.toMediaItem(typeRequested)
                    .also {
                        // The list has a single element, so index 0 always matches; `autoPlay`
                        // forces AUTO, and otherwise the start mode comes from the repository's
                        // next video.
                        if (index == 0) {
                            // Only the first item gets a playback start mode
                            val playbackStartMode = if (autoPlay) {
                                PlaybackStartMode.AUTO
                            } else {
                                nextVideoRepository().nextVideo.playbackStartMode
                            }
                            it.metadata?.setPlaybackStartMode(playbackStartMode)
                        }
                    }
            }
        )
    }

    fun loadVideosFromIds(videoIds: List<String>, autoPlay: Boolean) {
        val mediaItems = videoIds.mapIndexed { index, videoId ->
            val uiMetadata = MediaItem.Metadata()
            // Only the first id's metadata gets a start mode; later items keep the default
            // metadata.
            if (index == 0) {
                // Only the first item gets a playback start mode
                val playbackStartMode = if (autoPlay) {
                    PlaybackStartMode.AUTO
                } else {
                    nextVideoRepository().nextVideo.playbackStartMode
                }
                uiMetadata.setPlaybackStartMode(playbackStartMode)
            }
            // These items carry only an id and the start mode, with no title, show or image.
            MediaItem(mediaId = videoId, metadata = uiMetadata)
        }
        loadVideos(mediaItems)
    }

    /**
     * Dispatches the upcoming video when autoplay is possible and the video has a page route
     */
    fun playNextVideo() {
        val nextMediaItem = nextVideoRepository().nextVideo.video
        // Both conditions must hold: autoplay is possible and the route is a page; otherwise
        // nothing is dispatched.
        val autoPlayMediaItem = nextMediaItem?.takeIf {
            canAutoPlay()
                    && it.route is VideoRoute.Page
        }

        // The cast cannot fail because `takeIf` has already checked the route type.
        autoPlayMediaItem?.also { video ->
            val navigationEvent =
                NavigationEvent(
                    url = (video.route as VideoRoute.Page).url,
                    target = NavigationTarget.VideoPlayer(video.toNavigationData())
                )
            dispatcher?.dispatch(navigationEvent)
        }
    }

    fun stopPlayback() {
        if (lifecycleOwner.isNotNull()) {
            lifecycleOwner = null
            // Cancels pending attribute loads and next-video fetches before the cast player is
            // stopped.
            disposables.clear()
            playerUserAttributesStore.reset()
            discoveryPlayerView.playerCast.castSession.castPlayer.stop()
        }
    }

    /**
     * Generate a mediaItem based on this video.
     */
    fun Video.toMediaItem(
        requestedType: PlaybackType? = null
    ): MediaItem {
        // Channels use the channel's id and other videos use their own id, each becoming "" when
        // missing.
        val mediaId = if (isChannel()) {
            channel?.id ?: ""
        } else {
            id ?: ""
        }

        // Matches case-insensitively, so "LIVE" gives Live; null or any unlisted value gives
        // Standard.
        val contentType = when ((videoType ?: "").toLowerCase(Locale.ENGLISH)) {
            "live" -> VideoType.Live
            "replay" -> VideoType.Replay
            "vtr" -> VideoType.Vtr
            "simulcast" -> VideoType.Simulcast
            else -> VideoType.Standard
        }

        // Only live and replay content keeps the requested playback type
        val playbackType = when (contentType) {
            // For example, Live with no requested type gives Standard, while Vtr with PartnerFeed
            // gives `OnDemand(0L)`.
            VideoType.Replay, VideoType.Live -> requestedType ?: PlaybackType.Standard
            else -> PlaybackType.OnDemand(0L)
        }

        // A missing name, show or image becomes "", only the first image is used, and season or
        // episode may be stored as null values.
        val uiMetadata = MediaItem.Metadata(
            title = name ?: "",
            showName = show?.name ?: "",
            streamType = if (isChannel()) StreamType.Channel else StreamType.Video,
            playbackType = playbackType,
            imageUrl = images.firstOrNull()?.src ?: "",
            videoMetadata = mutableMapOf(
                "SEASON_NUMBER" to seasonNumber,
                "EPISODE_NUMBER" to episodeNumber
            )
        )

        return MediaItem(
            mediaId = mediaId,
            metadata = uiMetadata
        )
    }
}
