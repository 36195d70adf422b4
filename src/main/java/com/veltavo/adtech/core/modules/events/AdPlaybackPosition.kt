/*
 * Models where playback stands: nowhere, in one ad of an ad break, or in a chapter of content.
 * Because the class is sealed, a `when` over it can list all three cases without an else. The two
 * data cases also serve as AdState or ChapterPositioned.
 */
package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.ads.Chapter

sealed class AdPlaybackPosition {

    object NoPosition : AdPlaybackPosition()

    data class InAd(
        override val adIndexInBreak: Int,
        override val adBreakIndex: Int,
        override val ad: LinearAd,
        override val adBreak: AdBreak
    ) : AdPlaybackPosition(), AdState {
        override fun toString(): String =
            "InAd(adIndexInBreak=$adIndexInBreak, adBreakIndex=$adBreakIndex, ad=$ad, adBreak=$adBreak)"
    }

    data class InChapter(
        override val chapterIndex: Int,
        override val chapter: Chapter
    ) : AdPlaybackPosition(), ChapterPositioned {
        override fun toString(): String =
            "InChapter(chapterIndex=$chapterIndex, chapter=$chapter)"
    }
}
