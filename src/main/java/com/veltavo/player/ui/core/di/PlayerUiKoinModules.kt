package com.veltavo.player.ui.core.di

import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.events.UiEventListener
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.events.AnalyticsEventListener
import com.veltavo.player.ui.common.styling.StylingConfig
import com.veltavo.player.ui.core.OverlayBinder
import com.veltavo.player.ui.core.overlay.EventRateTracker
import com.veltavo.player.ui.core.overlay.OverlayCoordinator
import com.veltavo.player.ui.core.overlay.OverlayEvaluator
import com.veltavo.player.ui.core.overlay.OverlayManager
import com.veltavo.player.ui.core.overlay.PlaybackController
import com.veltavo.player.ui.core.view.ParentPlayerContainerView
import com.veltavo.player.ui.core.view.PlayerViewHolder
import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.veltavo.player.utils.lifecycle.LifecycleObserversManager
import org.koin.core.qualifier.StringQualifier
import org.koin.dsl.module

/**
 * CastInteractor is a single taken from its companion instance, so Koin shares one instance across
 * all player scopes.
 */
val playerUiModule = module {
    single<CastInteractor> { CastInteractor.instance }
}

/**
 * Build one module per Player, since the scoped definitions capture this player instance directly
 * instead of resolving it from Koin.
 */
fun createPlayerScopeModule(player: Player) = module {
    // Every scoped definition here lives once per scope instance with this qualifier, so each
    // player UI scope gets its own coordinator, controller and tracker, and they are dropped when
    // that scope closes.
    scope(StringQualifier("scope_player_ui")) {
        scoped {
            // player.events is cast to both UiEventListener and PlayerEventListener, so the object
            // behind it must implement both, and overlayEvents must be an AnalyticsEventListener;
            // otherwise resolving the coordinator throws ClassCastException.
            OverlayCoordinator(
                uiEventPublisher = player.events as UiEventListener,
                overlayEventPublisher = player.overlayEvents as AnalyticsEventListener,
                eventConsumer = player.events,
                overlayPolicyExecutor = get(),
                overlayRegistry = get(),
                playbackUIMediator = get(),
                playerOverlayEventMapper = get(),
                lifecycleConfig = get(),
                eventPublisher = player.events as PlayerEventListener,
            )
        }
        scoped { OverlayEvaluator() }
        scoped { OverlayManager() }
        scoped {
            PlaybackController(
                player,
                get(),
            )
        }
        scoped { EventRateTracker() }
        // View and config dependencies are passed as parameters when the binder is resolved.
        // In order: container, player view, overlay creators, lifecycle observers manager,
        // playback config, styling config.
        scoped { parameters ->
            OverlayBinder(
                parentPlayerContainerView = parameters.get<ParentPlayerContainerView>(0),
                defaultPlayerView = parameters.get<PlayerViewHolder>(1),
                overlayCoordinator = get(),
                playerOverlayCreators = parameters.get<List<OverlayFactory>>(2),
                lifecycleObserversManager = parameters.get<LifecycleObserversManager>(3),
                playerConfig = parameters.get<PlaybackConfig>(4),
                stylingOverrides = parameters.get<StylingConfig>(5),
            )
        }
    }
}
