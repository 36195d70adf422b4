/*
 * Wraps a player timed-metadata item's type and message data into the ad-tech TimedMetadata model.
 */
package com.veltavo.adtech.sdk.compat.services

import com.veltavo.adtech.core.models.TimedMetadata
import com.veltavo.player.common.events.TimedMetadataItem

fun TimedMetadataItem.toEventData(): TimedMetadata = TimedMetadata(type, messageData)
