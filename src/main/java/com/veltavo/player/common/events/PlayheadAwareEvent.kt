/*
 * Stamps each event with a playhead snapshot taken when it is constructed, read from the
 * CommonScopeHelper of the player session scope in the player's DI container.
 */
package com.veltavo.player.common.events

import com.veltavo.player.common.CommonScopeHelper
import com.veltavo.player.common.di.ParametersProvider
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.errors.PlayerException
import com.veltavo.player.common.models.PlayheadData
import org.koin.core.parameter.emptyParametersHolder

open class PlayheadAwareEvent : SessionAware() {
    /**
     * This is evaluated once in the constructor, so later reads return the same snapshot.
     */
    val playhead = fetchPlayhead()

    fun fetchPlayhead(): PlayheadData {
        val playerKoin = PlayerKoin
        // No running player container: report an unknown playhead
        if (playerKoin.isStopped()) return PlayheadData(-1, -1, -1)

        val parameters =
            emptyParametersHolder()
        // If the container is running but has no playerSession scope, constructing the event fails
        // with PlayerException.
        val koin = playerKoin.requireKoin().getScopeOrNull("playerSession")
            ?: throw PlayerException()
        val scopeProvider = ParametersProvider(parameters)
        return koin.get<CommonScopeHelper>(CommonScopeHelper::class, null, scopeProvider).fetchPlayheadData()
    }
}
