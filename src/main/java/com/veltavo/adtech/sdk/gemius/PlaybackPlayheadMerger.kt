/*
 * Turns a stream-info event into a single playhead stream by merging four sources: the event's own
 * playhead, then playheads mapped from generic player events, playback progress and active-range
 * changes. Instances act as a function.
 */
package com.veltavo.adtech.sdk.gemius

import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.PlayheadData
import io.reactivex.Observable
import io.reactivex.ObservableSource

internal class PlaybackPlayheadMerger(
    private val playerEventObservable: Observable<PlayerEvent>,
    private val plugin: GemiusPlugin
) : (PlayerEvent.StreamInfoEvent) -> ObservableSource<out PlayheadData> {

    override fun invoke(ffr: PlayerEvent.StreamInfoEvent): ObservableSource<out PlayheadData> {
        // takeWhile completes the generic-event source at the first event NonStateEventFilter
        // rejects, while the other sources keep emitting; only the progress and range sources are
        // moved onto the plugin's scheduler.
        return Observable.merge(
            Observable.just(
                ffr.playhead
            ),
            playerEventObservable.takeWhile(NonStateEventFilter)
                .map(EventPlayheadMapper),
            plugin.playerEvents
                .playbackProgressObservable
                .observeOn(plugin.schedulerProvider.scheduler())
                .map(PlayheadEventMapper),
            plugin.playerEvents
                .activeRangeChangeObservable
                .observeOn(plugin.schedulerProvider.scheduler())
                .map(AdEventPlayheadMapper)
        )
    }
}
