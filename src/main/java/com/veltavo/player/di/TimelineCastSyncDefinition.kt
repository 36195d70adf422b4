/*
 * Koin definition that builds CastAwarePositionConverter from the cast interactor and the
 * PlayerTimeConverter binding.
 */
package com.veltavo.player.di

import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.timeline.CastAwarePositionConverter
import com.veltavo.player.timeline.PlayerTimeConverter
import org.koin.core.definition.Definition

/**
 * PlayerTimeConverter is requested by that type; TimelineManagerControllerDefinition builds a
 * FeatureToggledTimeConverter for it.
 */
internal val TimelineCastSyncDefinition: Definition<CastAwarePositionConverter> = {
    CastAwarePositionConverter(
        castInteractor = get<CastInteractor>(),
        playerTimeConverter = get<PlayerTimeConverter>()
    )
}
