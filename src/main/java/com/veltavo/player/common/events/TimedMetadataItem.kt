package com.veltavo.player.common.events

/**
 * Class used to store detailed information relating to a feature of a
 * timed metadata object
 *
 * @property type Type of metadata that was parsed
 * @property messageData The data associated to the metadata
 */
public data class TimedMetadataItem(public val type: String, public val messageData: String)
