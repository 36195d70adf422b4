/*
 * Koin definition that creates a new AnalyticsListenerRegistry, with no dependencies, each time it
 * is invoked.
 */
package com.veltavo.player.di

import com.veltavo.player.exoplayer.PreferredDecoderSelector
import org.koin.core.definition.Definition

/**
 * Koin definition that constructs a PreferredDecoderSelector directly and takes nothing from the
 * container.
 */
internal val ExoPlayerNotificationDefinition: Definition<PreferredDecoderSelector> = {
    PreferredDecoderSelector()
}
