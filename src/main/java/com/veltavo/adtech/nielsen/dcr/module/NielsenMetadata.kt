package com.veltavo.adtech.nielsen.dcr.module

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.VideoMetadata
import com.veltavo.adtech.core.models.timeline.contentDuration
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import com.veltavo.adtech.nielsen.dcr.domain.NielsenDateFormat
import com.veltavo.adtech.nielsen.dcr.domain.YesNoAbbreviation
import com.veltavo.adtech.nielsen.dcr.domain.YesNoFactory

/**
 * A missing air date is reported as the fixed epoch placeholder rather than left empty.
 */
internal fun VideoMetadata.nielsenAirDate(): String = airDate?.let { NielsenDateFormat.format(it) }
    ?: "19700101 00:00:00"

/**
 * Returns the title limited to [characterLimit]; VOD content without a title falls back to the description.
 */
internal fun VideoMetadata.nielsenTitle(characterLimit: Int, streamType: StreamType = StreamType.VOD): String {
    // The title is truncated before the emptiness check, so a limit of zero yields an empty title
    // and triggers the description fallback for VOD.
    val title = (showTitle ?: "").take(characterLimit)
    return if (streamType == StreamType.VOD && title.isEmpty()) {
        nielsenLimitedText(characterLimit)
    } else {
        title
    }
}

/**
 * A null description becomes an empty string, truncated to at most characterLimit characters.
 */
internal fun VideoMetadata.nielsenLimitedText(characterLimit: Int): String = (episodeTitle ?: "")
    .take(characterLimit)

/**
 * Only simulcast streams count as not being a full episode.
 */
internal fun LoadedMetadata.nielsenFullEpisodeFlag(): YesNoAbbreviation =
    YesNoFactory.fromBoolean(streamType != StreamType.SIMULCAST)

/**
 * Calculates the duration of the content: the specified time interval for a vod, otherwise the length
 * of the live timeline, or zero if there is none.
 */
internal fun LoadedMetadata.nielsenProgramDuration(programDuration: Duration): Duration =
    if (streamType == StreamType.VOD) {
        programDuration
    } else {
        // Live streams without a timeline report a zero duration instead of failing.
        playbackResponse?.contentDuration() ?: Duration(0L)
    }
