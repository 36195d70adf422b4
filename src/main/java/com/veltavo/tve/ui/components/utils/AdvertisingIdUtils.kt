/*
 * Fetches the Google advertising ID info off the main thread and publishes each result on a
 * BehaviorSubject, which replays the latest one to late subscribers. ON_START and ON_RESUME each
 * start a lookup and ON_PAUSE drops pending ones. observeAdvertisingIdInfo starts a lookup when
 * nothing has arrived yet. On Amazon OS, or when tracking is disabled, Play services is not
 * queried.
 */
package com.veltavo.tve.ui.components.utils

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import config.AppConfig
import io.reactivex.rxkotlin.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.operators.single.SingleFromCallable
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.Callable

class AdvertisingIdUtils(
  private val context: Context,
  private val adTrackingDisabled: Boolean,
  private val isAmazonOs: () -> Boolean = { AppConfig.amazonOS },
) : LifecycleObserver {

  private var advertisingInfo: AdvertisingIdClient.Info? = null
  private val disposables = CompositeDisposable()
  val resultSubject = BehaviorSubject.create<Any>()

  // A normal start fires both ON_START and ON_RESUME, so two lookups run and subscribers may get
  // two results.
  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  private fun onResume() = loadAdvertisingId()

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  private fun onStart() = loadAdvertisingId()

  // clear() disposes pending lookups but leaves the container usable for the next resume.
  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  private fun onPause() = disposables.clear()

  fun loadAdvertisingId() {
    if (!isAmazonOs() && !adTrackingDisabled) {
      // A failed lookup reaches the empty error handler, so neither advertisingInfo nor the
      // subject changes.
      SingleFromCallable(Callable { AdvertisingIdClient.getAdvertisingIdInfo(context) })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ info -> advertisingInfo = info; resultSubject.onNext(info) }, { })
        .addTo(disposables)
    } else {
      // The Info is built locally with the limit-tracking flag set, but still goes through the
      // same schedulers so subscribers get it on the main thread.
      SingleFromCallable(Callable { AdvertisingIdClient.Info("", true) })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ info -> advertisingInfo = info; resultSubject.onNext(info) }, { })
        .addTo(disposables)
    }
  }

  /**
   * The latest advertising info (Google Play's [AdvertisingIdClient.Info]) and each later lookup's;
   * the first observer starts the first lookup when none has been made yet.
   */
  fun observeAdvertisingIdInfo(): Observable<Any> {
    if (advertisingInfo == null && !resultSubject.hasValue()) loadAdvertisingId()
    // hide() stops callers from pushing values into the subject.
    return resultSubject.hide()
  }

  companion object
}
