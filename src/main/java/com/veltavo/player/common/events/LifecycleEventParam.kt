/*
 * Three flags bundled into every LifecycleEvent, compared by value as a data class.
 */
package com.veltavo.player.common.events

data class LifecycleEventParam(
    val shouldReleaseWhenBackgrounded : Boolean,
    val shouldPlayWhenForegrounded : Boolean,
    val shouldResolveWhenForegrounded : Boolean
)
