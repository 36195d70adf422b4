package com.veltavo.player.ui.core.di

import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.events.UIEventPublisher
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.events.EventPublisher
import com.veltavo.player.events.OverlayEventPublisher
import com.veltavo.player.ui.common.styling.StylingConfig
import com.veltavo.player.ui.core.OverlayBinder
import com.veltavo.player.ui.core.overlay.EventRateTracker
import com.veltavo.player.ui.core.overlay.OverlayCoordinator
import com.veltavo.player.ui.core.overlay.OverlayEvaluator
import com.veltavo.player.ui.core.overlay.OverlayManager
import com.veltavo.player.ui.core.overlay.PlaybackController
import com.veltavo.player.ui.core.view.ParentPlayerContainerView
import com.veltavo.player.ui.core.view.PlayerViewHolder
import com.veltavo.player.utils.lifecycle.LifecycleObserver
import com.veltavo.player.utils.lifecycle.LifecycleObserversManager
import org.koin.core.qualifier.StringQualifier
import org.koin.dsl.module

/**
 * CastInteractor is a single taken from its own getInstance, so Koin shares one instance across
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
            // player.events is cast to both UIEventPublisher and EventPublisher, so the object
            // behind it must implement both, and overlayEvents must be an OverlayEventPublisher;
            // otherwise resolving the coordinator throws ClassCastException.
            OverlayCoordinator(
                events = player.events as UIEventPublisher,
                overlayEvents = player.overlayEvents as OverlayEventPublisher,
                playerEvents = player.events,
                model = get(),
                animator = get(),
                controller = get(),
                presenter = get(),
                lifecycleObserver = get(),
                coreEvents = player.events as EventPublisher,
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
        scoped { (
                     parentContainer: ParentPlayerContainerView,
                     playerViewHolder: PlayerViewHolder,
                     lifecycleObservers: List<LifecycleObserver>,
                     lifecycleObserversManager: LifecycleObserversManager,
                     playbackConfig: PlaybackConfig,
                     stylingConfig: StylingConfig,
                 ) ->
            OverlayBinder(
                overlayManager = parentContainer,
                playerViewHolder = playerViewHolder,
                coordinator = get(),
                lifecycleObservers = lifecycleObservers,
                callbackManager = lifecycleObserversManager,
                playbackConfig = playbackConfig,
                stylingConfig = stylingConfig,
            )
        }
    }
}
