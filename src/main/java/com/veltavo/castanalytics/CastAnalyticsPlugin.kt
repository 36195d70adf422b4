/*
 * Feeds app metadata into the cast session's custom data. At construction the mapped extras are
 * added once. If the extras carry an advertising-ID stream, each emitted ID is mapped and added as
 * it arrives. Dependencies come from a private Koin instance, and all subscriptions end when the
 * player reports a destroy lifecycle event.
 */
package com.veltavo.castanalytics

import android.content.Context
import com.veltavo.castanalytics.di.CastAnalyticsKoinComponent
import com.veltavo.castanalytics.di.KoinHolder
import com.veltavo.castanalytics.mapper.CastCustomDataMapper
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.plugin.AppMetadata
import com.veltavo.player.common.plugin.PlayerPlugin
import org.koin.core.Koin
import org.koin.core.component.inject
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class CastAnalyticsPlugin(
    context: Context,
    eventConsumer: PlayerEventObservables,
    private val appMetadata: AppMetadata,
    override val koinInstance: Koin = KoinHolder.getKoin(context)
) : PlayerPlugin, CastAnalyticsKoinComponent {

    private val tag = CastAnalyticsPlugin::class.java.simpleName

    override val pluginName: String = tag

    private val disposables = CompositeDisposable()

    /**
     * Resolved lazily on first use in init; koinInstance is already set by then because
     * constructor properties initialize before the class body runs.
     */
    private val castInteractor: CastInteractor by inject()

    private val mapper: CastCustomDataMapper by inject()

    /**
     * Null when the key is absent or its value is not an Observable, in which case no ID updates
     * are sent.
     */
    private var advertisingIdObservable: Observable<String>? =
        appMetadata.extras()["ADVERTISING_ID_SUBJECT"] as? Observable<String>

    init {
        castInteractor.addExtraCustomData(mapper.mapAppMetadata(appMetadata.extras()))

        eventConsumer.lifecycleEventObservable
            .subscribe { event ->
                when (event) {
                    is LifecycleEvent.OnDestroyEvent -> {
                        // Clearing disposes this lifecycle subscription itself as well as the
                        // advertising-ID one.
                        disposables.clear()
                    }
                    else -> Unit
                }
            }
            .addTo(disposables)

        advertisingIdObservable?.subscribe { id ->
            castInteractor.addExtraCustomData(mapper.mapAdvertisingId(appMetadata.extras(), id))
        }?.addTo(disposables)
    }
}
