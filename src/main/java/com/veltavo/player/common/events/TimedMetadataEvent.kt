package com.veltavo.player.common.events

/**
 * A holder class for [TimedMetadataItem]s that are parsed form the
 * playing content's manifest.
 *
 * @property items A list of all the items that were parsed.
 */
class TimedMetadataEvent(public val items: List<TimedMetadataItem>) : SessionAware()
