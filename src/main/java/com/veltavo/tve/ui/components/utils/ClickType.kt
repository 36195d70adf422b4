/*
 * Maps each reported click to the string analytics receives.
 */
package com.veltavo.tve.ui.components.utils

/** Clicks the app reports, by the name analytics knows them under. */
enum class ClickType(private val clickValue: String) {
    BACKBUTTON("back-button"),
    BUTTON("button"),
    CLOSE("close"),

    // The player's controls and overlays.
    PLAY("play"),
    PAUSE("pause"),
    FORWARD("forward"),
    REWIND("rewind"),
    SKIPFWD("skip-forward"),
    FULLSCREEN("fullscreen"),
    SCRUB("scrub"),
    COMBINED_TRACK_SELECTION("combined-track-selection"),
    PLAYBUTTON("play-button"),
    SKIPINTRO("skip-intro"),
    SKIPRECAP("skip-recap"),
    SELECTAUDIO("select-audio"),
    CLOSEDCAPTION("closed-caption"),
    CROSS_BUTTON("cross-button"),
    LEARNMORE("learn-more"),
    ENDCARD("end-card"),
    CANCEL("cancel"),
    PLAYNEXT("play-next"),
    // The player's error screen.
    LINK_TV_PROVIDER("link-tv-provider"),
    RETRY("retry"),
    /** An action with no click of its own; still reported. */
    NONE("none");

    /**
     * asString, getClickValue and label all return the same clickValue string.
     */
    val asString: String
        get() = clickValue

    fun getClickValue(): String = clickValue

    fun label(): String = clickValue
}
