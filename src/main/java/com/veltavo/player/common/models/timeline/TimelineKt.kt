/*
 * Creates a Timeline from this one, replacing only the arguments passed; a null argument keeps the
 * current value.
 */
@file:JvmName("TimelineKt")

package com.veltavo.player.common.models.timeline

import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.models.timeline.vastdata.TimelineData

fun Timeline.copy(
    discontinuityId: String? = null,
    startTime: Long? = null,
    duration: Long? = null,
    windowStartTimeMs: Long? = null,
    isManifestTypeDynamic: Boolean = this.isManifestTypeDynamic,
    getData: (suspend () -> TimelineData)? = null,
    createChildren: (RangeBuilder.TimelineBuilder.() -> Unit)? = null,
    initialPlaybackPosition: PlaybackPosition? = null,
): Timeline {
    // Because null means keep, a copy cannot clear windowStartTimeMs or initialPlaybackPosition.
    // The constructor reruns createChildren, so the copy gets newly built children tied to itself
    // rather than to this timeline.
    return Timeline(
        discontinuityId = discontinuityId ?: this.discontinuityId,
        startTime = startTime ?: this.startTime,
        duration = duration ?: this.duration,
        windowStartTimeMs = windowStartTimeMs ?: this.windowStartTimeMs,
        isManifestTypeDynamic = isManifestTypeDynamic,
        getData = getData ?: this.getData,
        createChildren = createChildren ?: this.createChildren,
        initialPlaybackPosition = initialPlaybackPosition ?: this.initialPlaybackPosition,
    )
}
