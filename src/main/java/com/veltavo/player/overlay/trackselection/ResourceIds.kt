/*
 * Three holders, for layouts, view ids and strings, each exposing R values through getters that
 * read the resource constant on every access.
 */
package com.veltavo.player.overlay.trackselection

/**
 * Resources of the track selection overlay: its layouts, the views it looks up and its texts.
 */
internal object ResourceLayouts {
    val TRACK_SELECTION: Int get() = R.layout.track_selection
    val TRACK_ITEM_LAYOUT: Int get() = R.layout.track_selection_item
}

/**
 * Ids of the overlay's title, close and list views, followed by the check, click target and label
 * views inside each track row.
 */
internal object ResourceIds {
    val TRACK_SELECTION_AUDIO_TITLE_TEXTVIEW: Int get() = R.id.track_selection_audio_title
    val TRACK_SELECTION_SUBTITLE_TITLE_TEXTVIEW: Int get() = R.id.track_selection_subtitle_title
    val TRACK_SELECTION_CLOSE: Int get() = R.id.track_selection_close
    val TRACK_SELECTION_AUDIO_RECYCLERVIEW: Int get() = R.id.track_selection_audio_list
    val TRACK_SELECTION_SUBTITLE_RECYCLERVIEW: Int get() = R.id.track_selection_subtitle_list
    val CHECK_VIEW_ID: Int get() = R.id.track_item_check
    val CLICK_VIEW_ID: Int get() = R.id.track_item
    val LABEL_ID: Int get() = R.id.track_item_label
}

internal object ResourceStrings {
    val TRACK_SELECTION_AUDIO_TITLE_VIEW: Int get() = R.string.track_selection_audio_title
    val TRACK_SELECTION_SUBTITLE_TITLE_VIEW: Int get() = R.string.track_selection_subtitle_title
    val TRACK_SELECTION_NONE: Int get() = R.string.track_selection_none
    /**
     * These three read the accessibility strings for the captions state, the audio state and the
     * captions-off state, going by the resource names they use.
     */
    val ds_a11y_captions_state: Int get() = R.string.track_selection_a11y_captions_state
    val ds_a11y_audio_state: Int get() = R.string.track_selection_a11y_audio_state
    val ds_a11y_captions_none: Int get() = R.string.track_selection_a11y_captions_none
}
