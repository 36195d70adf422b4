/*
 * Returns Rx singles that do their network work on the io scheduler.
 */
package com.veltavo.luna.features.content

import com.veltavo.luna.data.api.LunaApi
import com.veltavo.luna.data.api.ModelParser
import com.veltavo.luna.data.models.Video
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/** The backend's content beside pages and collections: what plays after a video. */
class ContentFeature(private val api: LunaApi) {

    /** The videos that follow [videoId] (its show's next episodes), at most [limit], asked off the main thread. */
    fun getUpNextVideos(videoId: String, limit: Int): Single<List<Video>> = Single.fromCallable {
        // The limit goes as a query string; a missing or non-array items field gives an empty
        // list, and a non-object item errors the Single.
        ModelParser.videos(api.getObject("videos/$videoId/upnext", mapOf("limit" to limit.toString()))["items"])
    }.subscribeOn(Schedulers.io())
}
