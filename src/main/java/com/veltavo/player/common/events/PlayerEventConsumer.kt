package com.veltavo.player.common.events

/**
 * The player's event streams as a remote player hands them out: the same streams as
 * [PlayerEventObservables].
 */
typealias PlayerEventConsumer = PlayerEventObservables

/**
 * The overlay event stream as a remote player hands it out: the same stream as
 * [OverlayEventsProvider].
 */
typealias OverlayEventConsumer = OverlayEventsProvider
