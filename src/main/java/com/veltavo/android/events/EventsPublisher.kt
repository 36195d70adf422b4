/*
 * Implements both callback interfaces by routing every Fire method to publish. publish builds the
 * POST on the calling thread and runs it through the OkHttp client on one background thread.
 * Callers never wait for the network; the executor queue is the only state the calls share.
 */
package com.veltavo.android.events

import com.veltavo.android.events.callbacks.ErrorCallback
import com.veltavo.android.events.callbacks.PlayerCallback
import com.veltavo.android.events.payloads.AdBeaconPayload
import com.veltavo.android.events.payloads.AdBreakBeaconPayload
import com.veltavo.android.events.payloads.AdBreakPayload
import com.veltavo.android.events.payloads.AdPayload
import com.veltavo.android.events.payloads.ChapterPayload
import com.veltavo.android.events.payloads.ErrorPayload
import com.veltavo.android.events.payloads.EventPayload
import com.veltavo.android.events.payloads.InteractionClickPayload
import com.veltavo.android.events.payloads.PlaybackPayload
import com.veltavo.android.events.payloads.VideoPlayerPayload
import com.veltavo.android.events.payloads.VideoViewBeaconPayload
import java.io.IOException
import java.util.concurrent.Executors
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber

/**
 * Sends each event it receives to the events [endpoint]: one POST per event, its JSON as the body,
 * in the order the events came. A failed send is logged and the event dropped.
 */
class EventsPublisher(
    private val client: OkHttpClient,
    private val endpoint: HttpUrl,
) : PlayerCallback, ErrorCallback {

    /**
     * A daemon thread doesn't keep the process alive, so events still queued when the process
     * exits are not sent.
     */
    private val sender = Executors.newSingleThreadExecutor { Thread(it, "events-publisher").apply { isDaemon = true } }

    override fun FireAdEvent(payload: AdPayload) = publish(payload)
    override fun FireChapterEvent(payload: ChapterPayload) = publish(payload)
    override fun FirePlaybackEvent(payload: PlaybackPayload) = publish(payload)
    override fun FireVideoPlayerEvent(payload: VideoPlayerPayload) = publish(payload)
    override fun FireBeaconVideoViewEvent(payload: VideoViewBeaconPayload) = publish(payload)
    override fun FireBeaconAdBreakEvent(payload: AdBreakBeaconPayload) = publish(payload)
    override fun FireBeaconAdEvent(payload: AdBeaconPayload) = publish(payload)
    override fun FireAdBreakEvent(payload: AdBreakPayload) = publish(payload)
    override fun FireAdClickToContact(payload: InteractionClickPayload) = publish(payload)
    override fun FireErrorEvent(payload: ErrorPayload) = publish(payload)

    private fun publish(payload: EventPayload) {
        // The body is serialized now, on the caller's thread, so setters called on the payload
        // afterwards don't change what is sent.
        val request = Request.Builder()
            .url(endpoint)
            .post(payload.toJson().toString().toRequestBody(JSON))
            .build()
        // One sender thread keeps the events in order.
        sender.execute {
            try {
                // execute blocks the sender thread until the response arrives, which is what holds
                // the next event back; use closes the response.
                client.newCall(request).execute().use {
                    // A non-2xx answer is only logged with its code; the event is not resent.
                    if (!it.isSuccessful) Timber.w("Event ${payload.type} refused: ${it.code}")
                }
            } catch (e: IOException) {
                Timber.w(e, "Event ${payload.type} not sent")
            }
        }
    }

    private companion object {
        /**
         * Parsed once and shared by every request body.
         */
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
