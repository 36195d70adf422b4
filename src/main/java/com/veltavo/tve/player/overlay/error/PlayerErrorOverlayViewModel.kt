/*
 * Turns the player's playback-state events into error screens and overlay visibility requests. The
 * constructor subscribes at once. An unhandled ErrorEvent asks for the overlay to be shown and
 * posts an ErrorUIModel built from the error code, while most other events hide it. User actions
 * from the view come back through dispatchAction. It runs the retry or stop callback and then
 * forwards each action to the overlay event mapper. Calling dispose ends the subscription.
 */
package com.veltavo.tve.player.overlay.error

import androidx.lifecycle.MutableLiveData
import com.veltavo.dlfgo.R
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.ui.common.events.OverlayActionEvent
import com.veltavo.player.ui.common.overlay.OverlayVisibilityResult
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.tve.domain.usecases.DeviceInfoUseCase
import com.veltavo.tve.eventmanager.componenteventtriggers.ComponentEventTriggers
import com.veltavo.tve.eventmanager.componenteventtriggers.ErrorEventTrigger
import com.veltavo.tve.player.model.ErrorUIModel
import com.veltavo.tve.ui.components.utils.ErrorDetails
import io.reactivex.rxkotlin.addTo
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@Suppress("LongParameterList")
class PlayerErrorOverlayViewModel(
    private val id: String,
    private val eventConsumer: PlayerEventObservables,
    private val playerOverlayCallbacks: PlaybackCallbacks,
    private val overlayDispatcher: OverlayEventMapper,
    private val overlayConfig: ErrorOverlayConfig,
    private val mvpdAuthCallback: () -> Unit
) : PlayerErrorOverlayContract, KoinComponent {
    /**
     * Holds the playback-state subscription made in init; dispose clears it.
     */
    private val disposables = CompositeDisposable()
    /**
     * Set only after a show request succeeds, so repeated error events don't send repeated show
     * requests.
     */
    private var overlayShown = false
    override val errorState = MutableLiveData<ErrorUIModel>()

    /**
     * Koin resolves this lazily, on first use in trackPlayerError.
     */
    val eventTriggers: ComponentEventTriggers by inject()
    /**
     * Resolved on first use, which is when a 10000 error checks authentication.
     */
    private val useCase: DeviceInfoUseCase by inject()

    init {
        subscribeToPlaybackState()
    }

    /**
     * RetryAction runs the auth callback and DismissAction asks the player to stop this overlay.
     * Any other action is only forwarded.
     */
    override fun dispatchAction(action: ErrorAction) {
        if (action is ErrorAction.RetryAction) {
            mvpdAuthCallback()
        } else if (action is ErrorAction.DismissAction) {
            playerOverlayCallbacks.requestStop(id)
        }
        sendAction(action)
    }

    /**
     * Wraps the action with this view model's id as sender. The value stays empty when the call
     * comes from dispatchAction.
     */
    internal fun sendAction(
        action: ErrorAction,
        value: String = ""
    ) {
        val actionEvent = OverlayActionEvent(
            senderOverlayId = id,
            action = action,
            value = value
        )

        overlayDispatcher.mapEvent(actionEvent)
    }

    override fun trackPlayerError(playerErrorEventModel: ErrorEventTrigger) {
        eventTriggers.trigger(playerErrorEventModel)
    }

    /**
     * Maps the error code to a title, a message and an optional button. Codes not listed fall to a
     * generic playback error that keeps the original code. For example, 30004 takes the network
     * branch and keeps 30004 as its code, while 12345 gets the generic title with code 12345.
     */
    private fun buildErrorModel(
        error: PlayerEvent.ErrorEvent
    ): ErrorUIModel = when (error.errorCode) {
        // Concurrent stream limit reached
        10004 ->
            ErrorUIModel(
                errorTitle = R.string.player_error_concurrent_streams_title,
                errorMessage = R.string.player_error_concurrent_streams_message,
                errorCode = 10004,
                backButtonText = R.string.ok_button_text,
                errorPostfixType = ErrorDetails.CONCURRENTSTREAMLIMIT
            )
        // Video not covered by the viewer's entitlement
        10000 -> ErrorUIModel(
            errorTitle = R.string.player_error_not_found_title,
            errorMessage = R.string.player_non_entitled_video_error_message,
            errorCode = 10000,
            showButton = isAuthenticated(),
            buttonText = R.string.link_tv_provider,
            errorPostfixType = ErrorDetails.AUTHENTICATION
        )
        // Geo blocked
        10001 -> ErrorUIModel(
            errorTitle = R.string.player_error_geo_blocking_message,
            errorMessage = R.string.player_error_geo_blocking_message,
            errorCode = 10001,
            errorPostfixType = ErrorDetails.NETWORKCONNECTION
        )
        // Content not found
        10002 -> ErrorUIModel(
            errorTitle = R.string.player_error_not_found_title,
            errorMessage = R.string.player_error_not_found,
            errorCode = 10002,
            errorPostfixType = ErrorDetails.PLAYBACK
        )
        // Network errors
        11000, 30004 -> ErrorUIModel(
            errorTitle = R.string.player_network_error_title,
            errorMessage = R.string.player_network_error_message,
            errorCode = error.errorCode,
            errorPostfixType = ErrorDetails.NETWORKCONNECTION
        )
        // Generic error that may offer a retry
        39999 -> ErrorUIModel(
            errorTitle = R.string.player_error_title,
            errorMessage = R.string.player_error_generic,
            errorCode = error.errorCode,
            showButton = overlayConfig.shouldRetry,
            buttonText = R.string.retry,
            errorPostfixType = ErrorDetails.PLAYBACK
        )
        else ->
            ErrorUIModel(
                errorTitle = R.string.player_error_title,
                errorMessage = R.string.player_error_generic,
                errorCode = error.errorCode,
                errorPostfixType = ErrorDetails.PLAYBACK
            )
    }

    internal fun showOverlay() {
        // Skips the request once a show has succeeded.
        if (overlayShown) return
        val result = playerOverlayCallbacks.requestOverlayVisibility(id, true)
        // Only a result carrying data counts as shown. Any other result leaves the flag false, so
        // the next unhandled error asks again.
        if (result is OverlayVisibilityResult.OverlayVisibilityResultWithData) {
            overlayShown = true
        }
    }

    /**
     * Resets the flag and sends the hide request every time, even if the overlay was never shown.
     */
    internal fun hideOverlay() {
        overlayShown = false
        playerOverlayCallbacks.requestOverlayVisibility(id, false)
    }

    /**
     * Reads the device info on each call, so the 10000 button reflects the authentication state at
     * the moment the error arrives.
     */
    internal fun isAuthenticated(): Boolean {
        return useCase.execute().isAuthenticated()
    }

    internal fun subscribeToPlaybackState() {
        eventConsumer.playbackStateEventsObservable
            .subscribe { action ->
                val isError = action is PlayerEvent.ErrorEvent
                // Handled errors fall through both checks: they neither show nor hide the overlay.
                if (isError && !action.isHandled) {
                    showOverlay()
                    // postValue hands the model to the main thread, so if several errors arrive
                    // before it runs, observers see only the latest.
                    errorState.postValue(buildErrorModel(action))
                }
                // Any non-error event hides the overlay except PlayerResumedEvent, which leaves it
                // as it is. For example, a resume after an error keeps the error screen up.
                if (!isError && action !is PlayerEvent.PlayerResumedEvent) {
                    hideOverlay()
                }
            }.addTo(disposables)
    }

    /**
     * After this, events no longer reach the view model. A disposed CompositeDisposable also
     * disposes anything added later, so subscribing again has no lasting effect.
     */
    fun dispose() {
        disposables.dispose()
    }

    companion object {
        const val PLAYER_ERROR_LIMIT = 8
    }
}
