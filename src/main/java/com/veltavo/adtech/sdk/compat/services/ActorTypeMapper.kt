/*
 * Converts the player's seek initiator into the ad-tech model's equivalent, matching each value by
 * name: PLAYER, PLUGIN and USER.
 */
package com.veltavo.adtech.sdk.compat.services

import com.veltavo.adtech.core.models.SeekInitiator as MediaActorType
import com.veltavo.player.common.core.SeekInitiator as InitiatorType

internal fun InitiatorType.toActorType(): MediaActorType =
    when (this) {
        InitiatorType.PLAYER -> MediaActorType.PLAYER
        InitiatorType.PLUGIN -> MediaActorType.PLUGIN
        InitiatorType.USER -> MediaActorType.USER
    }
