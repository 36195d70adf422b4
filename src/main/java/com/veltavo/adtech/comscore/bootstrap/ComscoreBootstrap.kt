/*
 * Assembles the comScore module for each coordinator. A PublishSubject links the two halves. The
 * module's create() stream is subscribed into it as soon as the module is built, and the adapter
 * receives the same subject. Every PlaybackAction the module emits therefore goes straight to the
 * adapter.
 */
package com.veltavo.adtech.comscore.bootstrap

import android.content.Context
import com.veltavo.adtech.comscore.ComscoreMetadata
import com.veltavo.adtech.comscore.adapter.ComscoreAdapter
import com.veltavo.adtech.comscore.adapter.StreamingAnalyticsFactory
import com.veltavo.adtech.comscore.module.ComscoreModule
import com.veltavo.adtech.comscore.module.PlaybackAction
import com.veltavo.adtech.core.modules.ModuleSource
import com.veltavo.adtech.core.services.ScreenSizeProvider
import io.reactivex.subjects.PublishSubject

/**
 * The comScore module factory the SDK builds: per coordinator, a module turning the stream's
 * events into comScore actions, and an adapter carrying them out on comScore's streaming analytics.
 */
fun bootstrapComscoreModule(
    comscoreMetadata: ComscoreMetadata,
    context: Context,
    playerViewSizeProvider: ScreenSizeProvider,
): ModuleSource.ModuleFactory = ModuleSource.ModuleFactory { coordinatorApi ->
    val actions = PublishSubject.create<PlaybackAction>()
    // Passes the application context, so the adapter never holds the caller's narrower context.
    val adapter = ComscoreAdapter(comscoreMetadata, context.applicationContext, StreamingAnalyticsFactory(), actions)
    ComscoreModule(comscoreMetadata, coordinatorApi, adapter, UserTrackingUseCase(), playerViewSizeProvider)
        .also { module -> module.create().subscribe(actions) }
}
