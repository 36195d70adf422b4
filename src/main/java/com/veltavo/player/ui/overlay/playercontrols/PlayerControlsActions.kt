/*
 * Callbacks for user actions and time-bar layout changes, passed to PlayerControlsBinder.bind.
 * PlayerControlsOverlay implements them by sending interaction events, seek or visibility
 * requests, and overlay messages.
 */
package com.veltavo.player.ui.overlay.playercontrols

interface PlayerControlsActions {
    fun onLiveButtonClick()
    fun onCaptionsOff()
    fun onCaptionsOn()
    fun onPlayNextClick()
    fun onOnNowButtonClick()
    fun setTimelineMarkersEnabled(enabled: Boolean)
    fun onDismissClick()
    fun onInfoClick()
    fun onProblemReportClick()
    fun onTimeBarPaddingChanged(timeBarTopEdgePositionInPixel: Int)
    fun onTimeBarSizeChanged(absoluteLeftEdge: Int, measuredWidth: Int)
    fun onMoreToWatchDismissed()
    fun onMoreToWatchChanged()
}
