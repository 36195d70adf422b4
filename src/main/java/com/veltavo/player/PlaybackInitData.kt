package com.veltavo.player

/**
 * Marker interface for player initialization data.
 */
public interface PlaybackInitData
