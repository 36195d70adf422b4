/*
 * Helpers around videos and the player: whether a video airs now, whether it should play as a
 * channel's live stream, a lifecycle-bound coroutine launcher, and the caption kind of a text
 * track.
 */
package com.veltavo.tve.extensions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.veltavo.luna.data.models.Video
import com.veltavo.player.tracks.Track
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Date

/** A video is live while it airs: from its air date for its duration. */
fun Video.isLiveContent(now: Date = Date()): Boolean {
    val start = airDate ?: return false
    val seconds = durationSeconds ?: return false
    // Start is inclusive and end exclusive. With a duration of 1800 s, a now equal to the air date
    // is live, and a now exactly 1,800,000 ms later is not.
    return !now.before(start) && now.time < start.time + seconds * 1000
}

object ChannelContentCheck {
    /** A video airing now on a channel is played as the channel's live stream. */
    fun isChannelContent(video: Video): Boolean = video.channel != null && video.isLiveContent()
}

/** Runs [block] while the owner is at least started, again each time it starts. */
fun LifecycleOwner.launchAndCollectIn(
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    block: suspend CoroutineScope.() -> Unit
): Job = lifecycleScope.launch { repeatOnLifecycle(minActiveState, block) }

/** The kind of captions a text track carries, as user preferences name it. */
enum class LanguageKind(val value: String) {
    SUBTITLES("subtitles"),
    CLOSED_CAPTIONS("closed-captions")
}

/**
 * Every role other than SUBTITLE counts as closed captions.
 */
fun Track.TextTrack.toLanguageKind(): LanguageKind =
    if (role == Track.CaptionRole.SUBTITLE) LanguageKind.SUBTITLES else LanguageKind.CLOSED_CAPTIONS
