/*
 * Event reporting whether picture-in-picture is now enabled.
 */
package com.veltavo.player.common.events

data class PipStateChangedEvent(val isEnabled : Boolean) : SessionAware()
