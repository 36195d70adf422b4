/*
 * Holds viewable impressions sorted by trigger time and hands out their tracking URLs. Viewable
 * URLs are released one impression at a time as the playback position reaches each trigger time.
 * The other two take methods return the not-viewable or undetermined URLs of every remaining
 * impression and then empty the queue.
 */
package com.veltavo.adtech.sdk.viewability.plugin

/**
 * Internal data structure with logic to provide viewable impression settings
 * depending on the stream progress.
 *
 * @property impressions in ascending order of triggerTime
 */
internal class ImpressionQueue(impressions: List<ViewableImpression>) {

    /**
     * A private copy, so the caller's list is never reordered; it is sorted in init.
     */
    private val impressions: MutableList<ViewableImpression> = mutableListOf()

    fun takeViewableUrls(currentPosition: Double): List<String> {
        val urls = mutableListOf<String>()
        // This relies on ascending order and stops at the first impression that is not yet due;
        // with triggers at 2000 and 5000, a position of 3000 returns the first impression's URLs
        // and keeps the second.
        while (impressions.isNotEmpty() && impressions.first().triggerTime <= currentPosition) {
            urls.addAll(impressions.removeAt(0).viewable)
        }
        return urls
    }

    fun takeNotViewableUrls(): List<String> {
        val notViewableUrls = impressions.flatMap {
            it.notViewable
        }

        // After this clear, every later take call returns an empty list, including
        // takeViewableUrls.
        impressions.clear()
        return notViewableUrls
    }

    fun takeViewUndeterminedUrls(): List<String> {
        val viewUndeterminedUrls = impressions.flatMap {
            it.viewUndetermined
        }

        impressions.clear()
        return viewUndeterminedUrls
    }

    private class ImpressionTimeComparator : Comparator<ViewableImpression> {
        override fun compare(p0: ViewableImpression, p1: ViewableImpression): Int {
            return compareValues(p0.triggerTime, p1.triggerTime)
        }
    }

    init {
        this.impressions.addAll(impressions)

        // sortWith is stable, so impressions with equal trigger times keep their input order.
        if (this.impressions.size > 1) {
            this.impressions.sortWith(ImpressionTimeComparator())
        }
    }
}
