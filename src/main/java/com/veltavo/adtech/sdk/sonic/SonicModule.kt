package com.veltavo.adtech.sdk.sonic

/**
 * The SDK's playback source: the Sonic playback request built by [SonicRequestProvider].
 */
typealias SonicModule = SonicRequestProvider
