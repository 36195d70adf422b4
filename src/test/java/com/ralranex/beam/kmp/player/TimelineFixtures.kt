/*
 * Loads the shared SSAI info JSON from test resources and builds a static timeline from it with
 * the production parser and builder. describe renders any timeline item as a one-line string the
 * tests compare against, recursing through children, so a whole period comes out as one nested,
 * bracketed line.
 */
package com.ralranex.beam.kmp.player

import com.ralranex.beam.kmp.player.common.models.timeline.AdBreak
import com.ralranex.beam.kmp.player.common.models.timeline.AnnotatedRange
import com.ralranex.beam.kmp.player.common.models.timeline.ContainerRange
import com.ralranex.beam.kmp.player.common.models.timeline.LinearAdRange
import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.common.models.timeline.MarkedRange
import com.ralranex.beam.kmp.player.common.models.timeline.Skip
import com.ralranex.beam.kmp.player.common.models.timeline.TimelineItem
import com.ralranex.beam.kmp.player.common.models.timeline.UnknownRange
import com.ralranex.beam.kmp.player.common.models.timeline.UpNext
import com.ralranex.beam.kmp.player.timelinemanager.models.StreamManifestType
import com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.SsaiInfoParser
import com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.timelinegenerator.SsaiInfoTimelineBuilder

/**
 * Test data: the SSAI info of a 170 s stream (preroll 0-20 s with a bumper and an ad, chapter
 * 20-80 s, midroll 80-110 s, chapter 110-170 s, an empty break at 140 s).
 */
object TimelineFixtures {
    /**
     * checkNotNull fails at once if the resource is missing from the test classpath.
     */
    fun ssaiInfoJson(): String =
        checkNotNull(javaClass.getResource("/com/ralranex/beam/ssai-info.json")).readText()

    fun ssaiTimeline(): ManifestPeriod =
        SsaiInfoTimelineBuilder().buildTimeline(SsaiInfoParser().parse(ssaiInfoJson()), StreamManifestType.STATIC)

    /** One line per item: kind, start+duration in ms, annotations, then the children in brackets. */
    fun describe(item: TimelineItem): String {
        // This when is used as a value and has no else, so it compiles only while its branches
        // cover every TimelineItem type. The first matching branch wins, so a type must come
        // before any type it extends.
        val kind = when (item) {
            is ManifestPeriod -> "Period"
            is AdBreak -> "AdBreak ${item.type} #${item.adBreakIndex}"
            is ContainerRange -> "Container"
            is LinearAdRange -> "LinearAd #${item.linearAdIndex}"
            is AnnotatedRange -> "Chapter"
            is MarkedRange -> "Promo"
            is UnknownRange -> "Unknown"
        }
        // Skip and UpNext show start+duration and their label; other annotations fall back to
        // toString. Each annotation begins with a space.
        val annotations = item.annotations.joinToString("") {
            when (it) {
                is Skip -> " {Skip ${it.startTimeMs.timeMs}+${it.durationMs.durationMs} ${it.label}}"
                is UpNext -> " {UpNext ${it.startTimeMs.timeMs}+${it.durationMs.durationMs} ${it.label}}"
                else -> " {$it}"
            }
        }
        // Leaves add nothing; parents append " [child, child]".
        val children = if (item.children.isEmpty()) "" else item.children.joinToString(", ", " [", "]") { describe(it) }
        // For example, the preroll's second ad prints as "LinearAd #0 5000+15000".
        return "$kind ${item.startTimeMs.timeMs}+${item.durationMs.durationMs}$annotations$children"
    }
}
