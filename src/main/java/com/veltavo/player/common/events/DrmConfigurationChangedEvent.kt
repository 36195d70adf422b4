package com.veltavo.player.common.events

/**
 * This event is sent when a change in the drm configuration has been reported. Please note,
 * it is up to value of [securityLevel] to determine if the value is valid.
 *
 * @param securityLevel The drm security level.
 */
data class DrmConfigurationChangedEvent(val securityLevel: DrmLevel) : SessionAware()
