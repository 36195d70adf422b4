/*
 * Exception type carrying only a message, raised for DRM playback problems.
 */
package com.veltavo.player.drm

class DrmException(message: String) : Exception(message)
