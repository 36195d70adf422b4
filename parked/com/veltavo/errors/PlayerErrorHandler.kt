/*
 * Turns player events and content-resolver results into what the user sees: error messages, the
 * spinner and the state of the controls. A resolver error passes a connectivity check first, then
 * goes through ResolverErrorMapping. Each mapped case picks a message resource, a retry flag and a
 * details code for showError, which renders through ErrorView and re-enables the controls. The
 * loginErrorShown flag carries state from a login error to the next retry, and retryObservable
 * lets others react to each retry request.
 */
package com.veltavo.errors

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.veltavo.dlfgo.R

import playererrors.ErrorView
import playererrors.PlayerEventListener
import playererrors.PlayerView
import playererrors.ResolverErrorMapping

import player.DiscoveryPlayer
import player.PlayerControls

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.Observable

import playerstate.PlayerState

import cast.CastInteraction

import providers.ContentResolverResult

import connectivity.ConnectivityProvider
import connectivity.StreamOverMobileUseCase

import resolvererrors.ResolverError

class PlayerErrorHandler(
    private val playerView: PlayerView,
    private val errorView: ErrorView,
    private val discoveryPlayer: DiscoveryPlayer,
    private val connectivityProvider: ConnectivityProvider,
    private val streamOverMobileUseCase: StreamOverMobileUseCase,
    private val castInteractor: CastInteraction
) : PlayerEventListener, LifecycleObserver {
    private val playerControls: PlayerControls = discoveryPlayer
    private val playerState: PlayerState = discoveryPlayer

    private var disposables = CompositeDisposable()
    /**
     * Emits on every onRetry call, whether or not the mobile-data check allowed the local restart;
     * it is exposed read-only as retryObservable.
     */
    private val retrySubject: PublishSubject<Unit> = PublishSubject.create()
    val retryObservable: Observable<Unit>
        get() = retrySubject

    /**
     * Set after a login error is shown; onRetry passes it to setControlsEnabled and then clears
     * it.
     */
    var loginErrorShown = false

    override fun onPlayerLoadingFinished() {
        playerView.hideSpinner()
    }

    /**
     * Drops the cast session, then goes through the normal retry path.
     */
    override fun onCastDisconnected() {
        castInteractor.disconnect()
        onRetry()
    }

    override fun onRetry() {
        // The player stops and resumes only when streaming over the current network is allowed;
        // otherwise only the retry signal goes out.
        if (streamOverMobileUseCase.shouldAllow()) {
            playerView.setControlsEnabled(loginErrorShown)
            loginErrorShown = false
            playerControls.stop()
            playerView.resume()
        }

        retrySubject.onNext(Unit)
    }

    /**
     * Returns true when offline, after showing a retryable network error; callers treat true as
     * already handled.
     */
    fun checkConnectivity(): Boolean {
        if (!connectivityProvider.isConnected()) {
            showError(
                messageRes = R.string.player_error_network, retryable = true
            )
            return true
        }
        return false
    }

    fun showError(suppress: Boolean = false, messageRes: Int, retryable: Boolean = false, details: String? = "") {
        // A suppressed call leaves both the error view and the controls untouched.
        if (suppress) {
            return
        }

        // The casting state is passed along so the error view knows whether a cast session is
        // active.
        errorView.showError(
            messageRes,
            retryable,
            details,
            castInteractor.isCasting()
        )

        playerView.setControlsEnabled(true)
    }

    /**
     * Shows the retryable generic message with the numeric code as its details; for example,
     * errorCode 500 becomes the string "500".
     */
    fun showGenericError(errorCode: Int, showErrors: Boolean? = null, suppress: Boolean = false) {
        showError(
            suppress = suppress,
            messageRes = R.string.player_error_generic,
            retryable = true,
            details = "$errorCode"
        )
    }

    fun handleResolverResult(result: ContentResolverResult) {
        when (result) {
            is ContentResolverResult.Success -> {
                playerView.setControlsEnabled(false)
            }
            is ContentResolverResult.Error -> {
                // Being offline takes priority: when checkConnectivity has already shown the
                // network message, the resolver error is neither mapped nor shown.
                if (!checkConnectivity()) {
                    handleResolverError(result)
                }
            }
            else -> {
                // other results need no handling
            }
        }
    }

    private fun handleResolverError(error: ContentResolverResult.Error) {
        when (val resolverError = ResolverErrorMapping.mapper(error)) {
            ResolverError.Service.Login -> {
                showError(
                    messageRes = R.string.player_error_login_message,
                    details = "${resolverError.code}",
                    retryable = false
                )
                // Remembered so that the next allowed onRetry passes true to setControlsEnabled.
                loginErrorShown = true
            }
            ResolverError.Service.GeoBlocked -> {
                showError(
                    messageRes = R.string.player_error_geoblocked,
                    details = "${resolverError.code}",
                    retryable = true
                )
            }
            ResolverError.Service.NotFound -> {
                showError(
                    messageRes = R.string.player_error_not_found,
                    details = "${resolverError.code}",
                    retryable = false
                )
            }
            ResolverError.Service.OutsidePlayableWindow -> {
                showError(
                    messageRes = R.string.player_error_outside_playable_window,
                    details = "${resolverError.code}",
                    retryable = true
                )
            }
            ResolverError.Service.ConcurrentStreams -> {
                showError(
                    messageRes = R.string.player_error_concurrent_streams,
                    details = "${resolverError.code}",
                    retryable = true
                )
            }
            ResolverError.Network.StreamOverMobileNotAllowed -> {
                // Playback is paused before the message appears; no details are passed, so the
                // default empty string is used.
                playerControls.pause()
                showError(
                    messageRes = R.string.player_error_stream_over_mobile_network_not_allowed,
                    retryable = true
                )
            }
            else -> {
                // Any mapped error without its own case falls back to the generic message, which
                // carries that error's code.
                showGenericError(
                    errorCode = resolverError.code
                )
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Suppress("Unused")
    fun onDestroy() {
        // clear disposes the current subscriptions but leaves the composite usable.
        disposables.clear()
    }
}
