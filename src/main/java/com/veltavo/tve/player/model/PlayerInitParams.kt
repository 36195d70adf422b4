/*
 * Gathers everything needed to set up the player: the initialisation data, the lifecycle owner and
 * the container view, cast settings, and the callbacks the player calls back into.
 */
package com.veltavo.tve.player.model

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.mediarouter.app.MediaRouteButton
import com.veltavo.luna.data.models.Video

/**
 * The callbacks are plain lambdas: skipToNextCallback gets a Boolean and a Video, and
 * autoPlayCancelled gets a Boolean. castAppID and mediaRouteButton may be null.
 */
data class PlayerInitParams(
    val playerInitData: PlayerInitialisationData,
    val lifecycleOwner: LifecycleOwner,
    val playerContainer: ViewGroup,
    val castAppID: String?,
    val isChannel: Boolean,
    val backButtonClickListener: () -> Unit,
    val skipToNextCallback: (Boolean, Video) -> Unit,
    val autoPlayCancelled: (Boolean) -> Unit,
    val mvpdAuthCallback: () -> Unit,
    val mediaRouteButton: MediaRouteButton?
)
