/*
 * Tracks viewability impressions for one linear ad. scheduleImpressions builds a queue with
 * trigger times set to the ad start plus each impression's in-screen time. onPlayheadUpdate then
 * sends the viewable URLs whose time has been reached. sendNotViewableRequests and unhandled
 * player errors flush the remaining impressions as not-viewable or undetermined. Each impression
 * leaves the queue once it is reported, so it yields at most one of the three URL sets. reset
 * cancels pending subscriptions and drops the queue.
 */
package com.veltavo.adtech.sdk.viewability.plugin

import com.veltavo.adtech.sdk.playerservices.linearAdData
import com.veltavo.adtech.sdk.viewability.ImpressionRequester
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.timeline.LinearAd
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import timber.log.Timber

class ViewabilityTracker(
    private val defaultInScreenTime: Double,
    private val pluginRepository: ImpressionRequester
) {
    /**
     * Null until the ad data emits; every queue-based method does nothing while it is null.
     */
    internal var impressionQueue: ImpressionQueue? = null

    private val disposables = CompositeDisposable()

    fun sendRequests(urls: List<String>?) {
        if (urls.isNullOrEmpty()) {
            Timber.d("Urls list is null or empty")
            return
        }

        // One independent request per URL; a false result or an error is only logged, never
        // retried.
        urls.forEach { url ->
            pluginRepository
                .sendImpressionRequest(url)
                .subscribe(
                    { requestResult ->
                        if (requestResult == true) {
                            Timber.d("Request successfully completed")
                        } else {
                            Timber.d("Request failed")
                        }
                    },
                    {
                        Timber.d("Request failed with error: ${it?.message}")
                    }
                ).addTo(disposables)
        }
    }

    fun scheduleImpressions(ad: LinearAd) {
        linearAdData(ad).subscribe { linearAdData ->
            linearAdData.viewableImpressions?.let { impressions ->
                val newQueueImpressions = impressions.map {
                    // With startTime 10000 and no inScreenTime, the trigger is 10000 + 2000 =
                    // 12000 when the default is 2000.
                    ViewableImpression(
                        triggerTime = ad.startTime + (it.inScreenTime ?: defaultInScreenTime),
                        viewable = it.viewable,
                        notViewable = it.notViewable,
                        viewUndetermined = it.viewUndetermined
                    )
                }
                // Each emission replaces the queue, discarding any unsent URLs from an earlier
                // queue.
                impressionQueue = ImpressionQueue(newQueueImpressions)
            }
        }.addTo(disposables)
    }

    fun onPlayheadUpdate(event: PlaybackProgressEvent) {
        impressionQueue?.let { queue ->
            val viewableUrls = queue.takeViewableUrls(
                event.playheadData.streamPlayheadMs.toDouble()
            )
            Timber.d("Perform requests for viewabile impressions: $viewableUrls")
            sendRequests(viewableUrls)
        }
    }

    fun sendNotViewableRequests() {
        impressionQueue?.let { queue ->
            val notViewableUrls = queue.takeNotViewableUrls()
            Timber.d("Perform requests for not viewabile impressions: $notViewableUrls")
            sendRequests(notViewableUrls)
        }
    }

    fun onPlayerError(error: PlayerEvent.ErrorEvent) {
        impressionQueue?.let { queue ->
            if (!error.isHandled) {
                val undeterminedUrls = queue.takeViewUndeterminedUrls()
                Timber.d("Perform requests for view undetermined: $undeterminedUrls")
                sendRequests(undeterminedUrls)
            }
        }
    }

    fun reset() {
        // clear disposes pending requests and the schedule subscription but leaves the container
        // usable for later calls.
        disposables.clear()
        impressionQueue = null
    }
}
