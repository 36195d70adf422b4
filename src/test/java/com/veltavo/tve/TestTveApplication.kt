/*
 * Resets process-wide state before super.onCreate runs the app's start-up; stopping Koin after it
 * instead would tear down the context that start-up had just begun.
 */
package com.veltavo.tve

import org.koin.core.context.stopKoin

/**
 * Robolectric creates the Application anew for each test in one process: Koin's global context is
 * stopped first, and the player's cached codec lookups are cleared (each test gives the device its
 * own decoders).
 */
class TestTveApplication : TveApplication() {

    override fun onCreate() {
        stopKoin()
        androidx.media3.exoplayer.mediacodec.MediaCodecUtil.clearDecoderInfoCache()
        super.onCreate()
    }
}
