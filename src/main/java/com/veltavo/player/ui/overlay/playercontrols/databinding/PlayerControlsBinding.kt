/*
 * Gives typed references to the player-controls views once the layout is in place. inflate adds
 * the layout's views directly to the given parent, then calls bind on that same parent, so every
 * lookup searches the parent's whole view tree. bind resolves each id once, in
 * constructor-parameter order. The resulting object only holds the references for the controls
 * view to use.
 */
package com.veltavo.player.ui.overlay.playercontrols.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.TextView
import com.veltavo.player.ui.common.ui.AdAwareTimeBar
import com.veltavo.player.ui.overlay.playercontrols.R

/**
 * View binding of layout/player_controls.xml (a <merge> layout: [root] is the parent it was
 * inflated into); one field per view the controls view touches.
 */
internal class PlayerControlsBinding private constructor(
    val root: ViewGroup,
    val buttonPlayerControlsDismiss: View,
    val textviewPlayerControlsTitle: TextView,
    val textviewPlayerControlsSubtitle: TextView,
    val buttonPlayerControlsCaptionsOn: View,
    val buttonPlayerControlsCaptionsOff: View,
    val buttonPlayerControlsCaptionsOffAlternate: View,
    val buttonPlayerControlsTrackControls: View,
    val buttonPlayerControlsTimelineTrackControls: View,
    val buttonPlayerControlsInfo: View,
    val buttonPlayerControlsProblemReport: View,
    val textviewPlayerControlsRewindMultiplier: TextView,
    val buttonPlayerControlsRewind: View,
    val buttonPlayerControlsSkipBackward: View,
    val buttonPlayerControlsPlay: View,
    val buttonPlayerControlsPause: View,
    val buttonPlayerControlsSkipForward: View,
    val buttonPlayerControlsFastForward: View,
    val textviewPlayerControlsFastForwardMultiplier: TextView,
    val progressBarPlayerControlsLoadingSpinner: ProgressBar,
    val playerControlsTimebar: AdAwareTimeBar,
    val bottomBar: View,
    val textviewPlayerControlsPlayheadPosition: TextView,
    val textviewPlayerControlsLiveLabel: TextView,
    val buttonPlayerControlsLive: View,
    val textviewPlayerControlsOnNowLabel: TextView,
    val buttonPlayerControlsOnNow: View,
    val buttonPlayerControlsMoreToWatch: View,
    val togglePlayerControlsTimeline: CompoundButton,
    val textviewPlayerControlsContentDuration: TextView
) {
    /**
     * The constructor is private, so a binding is only obtained through inflate or bind.
     */
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): PlayerControlsBinding {
            // The two-argument inflate attaches the inflated views to parent, which a merge layout
            // needs; the returned view is ignored because parent is the root that bind searches.
            inflater.inflate(R.layout.player_controls, parent)
            // The binding is made against parent rather than a new child. Inflating twice into one
            // parent therefore leaves duplicate ids, and findViewById returns the first match in
            // the tree.
            return bind(parent)
        }

        /**
         * Each findViewById call's view type is inferred from the constructor parameter in the
         * same position, so the argument list must stay in exactly the parameter order. Swapping
         * two entries of different view classes makes the cast fail when bind runs, and swapping
         * two of the same class quietly wires the wrong views. bind inflates nothing, so root must
         * already contain every listed id.
         */
        @JvmStatic
        fun bind(root: ViewGroup): PlayerControlsBinding = PlayerControlsBinding(
            root,
            root.findViewById(R.id.button_player_controls_dismiss),
            root.findViewById(R.id.textview_player_controls_title),
            root.findViewById(R.id.textview_player_controls_subtitle),
            root.findViewById(R.id.button_player_controls_captions_on),
            root.findViewById(R.id.button_player_controls_captions_off),
            root.findViewById(R.id.button_player_controls_captions_off_alternate),
            root.findViewById(R.id.button_player_controls_track_controls),
            root.findViewById(R.id.button_player_controls_timeline_track_controls),
            root.findViewById(R.id.button_player_controls_info),
            root.findViewById(R.id.button_player_controls_problem_report),
            root.findViewById(R.id.textview_player_controls_rewind_multiplier),
            root.findViewById(R.id.button_player_controls_rewind),
            root.findViewById(R.id.button_player_controls_skip_backward),
            root.findViewById(R.id.button_player_controls_play),
            root.findViewById(R.id.button_player_controls_pause),
            root.findViewById(R.id.button_player_controls_skip_forward),
            root.findViewById(R.id.button_player_controls_fast_forward),
            root.findViewById(R.id.textview_player_controls_fast_forward_multiplier),
            root.findViewById(R.id.progress_bar_player_controls_loading_spinner),
            root.findViewById(R.id.player_controls_timebar),
            root.findViewById(R.id.bottom_bar),
            root.findViewById(R.id.textview_player_controls_playhead_position),
            root.findViewById(R.id.textview_player_controls_live_label),
            root.findViewById(R.id.button_player_controls_live),
            root.findViewById(R.id.textview_player_controls_on_now_label),
            root.findViewById(R.id.button_player_controls_on_now),
            root.findViewById(R.id.button_player_controls_more_to_watch),
            root.findViewById(R.id.toggle_player_controls_timeline),
            root.findViewById(R.id.textview_player_controls_content_duration)
        )
    }
}
