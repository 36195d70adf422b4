/*
 * Each property is a getter that returns its R.id value on every read, and the object holds no
 * state; the values come from this package's R class.
 */
package com.veltavo.player

/**
 * Ids of the player's views that lie over the video during a server-side ad: the ad overlay's own
 * views and the player controls.
 */
object ViewIds {
    val adBadge: Int get() = R.id.ssai_ad_label
    val adCountdown: Int get() = R.id.ssai_ad_countdown
    val adProgress: Int get() = R.id.ssai_ad_progress
    val adTimer: Int get() = R.id.ssai_ad_timer
    val learnMoreButton: Int get() = R.id.ssai_learn_more
    val adControls: Int get() = R.id.ssai_ad_container
    val playerControls: Int get() = R.id.ssai_player_controls
    val adTitle: Int get() = R.id.ssai_ad_title
    val adMessage: Int get() = R.id.ssai_ad_message
    val closeAdButton: Int get() = R.id.ssai_close_ad
}
