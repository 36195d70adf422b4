/*
 * Koin definition that creates a VodContentState with no dependencies, later injected into
 * FeatureToggledTimeConverter.
 */
package com.veltavo.player.di

import com.veltavo.player.timelinemanager.VodContentState
import org.koin.core.definition.Definition

internal val TimelineManagerStoreDefinition: Definition<VodContentState> = {
    VodContentState()
}
