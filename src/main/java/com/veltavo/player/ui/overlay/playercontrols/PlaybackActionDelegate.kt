/*
 * Button-level playback commands the controls view can invoke; play and pause can be told not to
 * send their usual interaction event.
 */
package com.veltavo.player.ui.overlay.playercontrols

interface PlaybackActionDelegate {
    fun rewindButtonAction()
    fun pauseButtonAction(dispatchActionEvent: Boolean = true)
    fun skipBackwardButtonAction()
    fun skipForwardButtonAction()
    fun fastForwardButtonAction()
    fun playButtonAction(dispatchActionEvent: Boolean = true)
}
