/*
 * Builds the standard list of ad-related view ids declared as obstructions, each tagged with a
 * purpose.
 */
package com.veltavo.player.overlay.serversidead.common.events

import com.veltavo.player.ViewIds
import com.veltavo.player.overlay.serversidead.common.events.ServerSideAdObstruction.Purpose

/**
 * Returns ten entries in fixed order: the two control groups are VIDEO_CONTROLS, the close button
 * is CLOSE_AD and the other seven are OTHER; each call builds a new list.
 */
fun defaultObstructions() = listOf(
    ServerSideAdObstruction(ViewIds.adBadge, Purpose.OTHER),
    ServerSideAdObstruction(ViewIds.adCountdown, Purpose.OTHER),
    ServerSideAdObstruction(ViewIds.adProgress, Purpose.OTHER),
    ServerSideAdObstruction(ViewIds.adTimer, Purpose.OTHER),
    ServerSideAdObstruction(ViewIds.learnMoreButton, Purpose.OTHER),
    ServerSideAdObstruction(ViewIds.adControls, Purpose.VIDEO_CONTROLS),
    ServerSideAdObstruction(ViewIds.playerControls, Purpose.VIDEO_CONTROLS),
    ServerSideAdObstruction(ViewIds.adTitle, Purpose.OTHER),
    ServerSideAdObstruction(ViewIds.adMessage, Purpose.OTHER),
    ServerSideAdObstruction(ViewIds.closeAdButton, Purpose.CLOSE_AD),
)
