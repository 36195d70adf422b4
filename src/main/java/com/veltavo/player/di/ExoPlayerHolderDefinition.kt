package com.veltavo.player.di

import com.veltavo.player.exoplayer.AnalyticsListenerRegistry
import org.koin.core.definition.Definition

/**
 * No arguments; a fresh registry unless the scope keeps one.
 */
internal val ExoPlayerHolderDefinition: Definition<AnalyticsListenerRegistry> = {
    AnalyticsListenerRegistry()
}
