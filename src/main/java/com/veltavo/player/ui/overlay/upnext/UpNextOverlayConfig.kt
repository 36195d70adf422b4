package com.veltavo.player.ui.overlay.upnext

/**
 * Configuration for UpNext
 * @param upNextOffsetToEndOverrideMs - offset from the end of the video at which the UpNext
 * layout should be displayed
 * @param endCardTimeoutOverrideMs - the timeout for the end card before the callback is invoked
 * @param skipToNextCallback callback that should be invoked upon skipping to next content
 * @param endCardCloseCallback callback that should be invoked upon "x" being clicked on the
 * up next layout to close it
 * @param endCardTimeoutCallback callback that should be invoked when the end card timeout is met
 */
data class UpNextOverlayConfig(
        val id: String,
        val zOrderIndex: UInt,
        val policy: UpNextOverlayPolicy,
        val upNextOffsetToEndOverrideMs: Long?,
        val endCardTimeoutOverrideMs: Long?,
        val skipToNextCallback: (overlayId: String) -> Unit,
        val endCardCloseCallback: (overlayId: String) -> Unit,
        val endCardTimeoutCallback: (overlayId: String) -> Unit)
