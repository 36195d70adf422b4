/*
 * Lists the player-control actions reported as overlay actions, each carrying the action name
 * string that toString returns.
 */
package com.veltavo.player.ui.overlay.playercontrols.events

import com.veltavo.player.ui.common.events.OverlayAction

/**
 * The user actions on the player controls that are reported as overlay action events.
 */
enum class PlayerControlsEvent(val actionName: String) : OverlayAction {
    AdBreakContentSource("play_pause"),
    ADBREAK_EVENT_PARENT_ENGAGE_PLAY("play"),
    ADBREAK_EVENT_PARENT_ENGAGE_PAUSE("pause"),
    ADBREAK_EVENT_PARENT_ENGAGE_SEEK_BACK("rewind"),
    ADBREAK_EVENT_PARENT_ENGAGE_SEEK_BACK_CONTENT("skip_backward"),
    ADBREAK_EVENT_PARENT_ENGAGE_SEEK_FORWARD("fast_forward"),
    ADBREAK_EVENT_PARENT_ENGAGE_SEEK_FORWARD_CONTENT("skip_forward"),
    Captions("captions"),
    Dismiss("dismiss"),
    Info("info"),
    LiveButton("live"),
    OnNowButton("on_now"),
    PlayNext("track_selection"),
    ScrubbingStarted("scrubbing_started"),
    ScrubbingFinished("scrubbing_finished");

    /**
     * Returns actionName rather than the constant name, so string conversion of
     * ADBREAK_EVENT_PARENT_ENGAGE_SEEK_BACK_CONTENT, for example, gives "skip_backward".
     */
    override fun toString() = actionName
}
