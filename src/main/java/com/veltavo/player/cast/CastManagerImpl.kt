/*
 * Implements CastManager by delegating every CastEventObserver member to the injected
 * castEventObserver.
 */
package com.veltavo.player.cast

import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.common.models.MediaItem
import com.veltavo.player.playbackinfo.PlaybackInfoSource
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

internal class CastManagerImpl(
    private val castInteractor: CastInteractor,
    private val castEventObserver: CastEventObserver,
    private val mediaItemResolver: PlaybackInfoSource
) : CastManager, CastEventObserver by castEventObserver {

    companion object
    /**
     * A BehaviorSubject replays the latest media item to each new subscriber and starts empty.
     */
    private val playerMediaItemSubject: BehaviorSubject<MediaItem> = BehaviorSubject.create()

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

}
