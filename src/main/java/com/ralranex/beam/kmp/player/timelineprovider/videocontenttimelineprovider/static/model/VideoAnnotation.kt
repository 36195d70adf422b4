/*
 * A plain data holder: one annotation with its kind, its content-time span and two free-form type
 * strings.
 */
package com.ralranex.beam.kmp.player.timelineprovider.videocontenttimelineprovider.static.model

import com.ralranex.beam.kmp.player.common.core.ContentTime

/**
 * A marked span of the video in content time: a skippable section or the up-next (end credits)
 * point.
 */
data class VideoAnnotation(
    val type: AnnotationType,
    val startTimeMs: ContentTime,
    val endTimeMs: ContentTime,
    val primaryType: String,
    val secondaryType: String,
) {
    /**
     * SKIP and UP_NEXT are the only kinds an annotation can have.
     */
    enum class AnnotationType {
        SKIP,
        UP_NEXT,
    }
}
