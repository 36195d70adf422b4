/*
 * Turns Kantar playback events into stream start and stop calls. Events pushed into the subject
 * from events() reach handleEvent. A SessionStart sets the controller and player info, chapter and
 * ad starts replace the current stream, and ends, pauses and resumes stop it. A start event only
 * opens a stream after a SessionStart has set the controller.
 */
package com.veltavo.adtech.kantar.adapter

import android.content.Context
import android.util.Size
import com.veltavo.adtech.common.extensions.addTo
import com.veltavo.adtech.core.services.ScreenSizeProvider
import com.veltavo.adtech.kantar.module.KantarAdapter
import com.veltavo.adtech.kantar.module.KantarEvent
import de.spring.mobile.c
import de.spring.mobile.k
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import timber.log.Timber

class KantarPlayerAdapter(
    private val context: Context,
    private val playerViewSizeProvider: ScreenSizeProvider,
    private val streamsFactory: StreamsFactory = StreamsFactory(),
    private var stream: k? = null
) : KantarAdapter {

    private var streamController: c? = null
    private var playerInfo: KantarPlayerInfo? = null
    private val eventSubject: PublishSubject<KantarEvent> = PublishSubject.create()
    private val disposables = CompositeDisposable()
    override fun events(): PublishSubject<KantarEvent> {
        return eventSubject
    }
    override val playerSize: Size
        get() {
            val playerDimensions = playerViewSizeProvider.size()
            return Size(playerDimensions.width, playerDimensions.height)
        }
    init {
        // Subscribing in the constructor means every later event is handled and logged; both
        // subscriptions are held in disposables.
        events().subscribe { handleEvent(it) }
            .addTo(disposables)
        events().subscribe { Timber.d(it.toString()) }
            .addTo(disposables)
    }
    private fun handleEvent(event: KantarEvent) {
        when (event) {
            is KantarEvent.SessionStart -> startStream(event)
            is KantarEvent.ChapterStarted -> reloadStream(event)
            is KantarEvent.ChapterEnded -> stopStream()
            is KantarEvent.PauseEvent -> stopStream()
            is KantarEvent.ResumeEvent -> stopStream()
            is KantarEvent.AdStarted -> restartStream(event)
            is KantarEvent.AdEnded -> stopStream()
        }
    }
    private fun startStream(event: KantarEvent.SessionStart) {
        try {
            streamController = streamsFactory.create(
                event.site,
                event.appName,
                context,
                event.market.value
            )
        } catch (ex: IllegalArgumentException) {
            Timber.e("Failed to create streamsFactory for Kantar")
        }

        // Screen size comes from the display metrics, not from playerSize.
        playerInfo = KantarPlayerInfo(
            event.playerName,
            event.playerVersion,
            context.resources.displayMetrics.widthPixels,
            context.resources.displayMetrics.heightPixels,
            event.listener
        )
    }
    private fun stopStream() {
        stream?.k()
        // Clearing the field makes a second stop a no-op.
        stream = null
    }

    private fun restartStream(event: KantarEvent.AdStarted) {
        stopStream()
        // Stopping first ensures only one stream is held; with no controller, stream stays null.
        stream = streamController?.b0(playerInfo, event.attrs)
    }
    private fun reloadStream(event: KantarEvent.ChapterStarted) {
        stopStream()
        stream = streamController?.b0(playerInfo, event.attrs)
    }
}
