/*
 * Reports whether the car currently requires a distraction-optimized UI, and pushes changes in
 * that state to callbacks. On an automotive device it creates a Car and takes its UX restrictions
 * manager. It then registers a listener that feeds updateRestrictions and seeds the flag from the
 * current restrictions. On other devices the car and manager stay null and the flag is false.
 * onDestroy disconnects the car, unregisters the listener and resets the flag.
 */
package com.veltavo.player.automotive

import android.car.Car
import android.car.drivingstate.CarUxRestrictions
import android.car.drivingstate.CarUxRestrictionsManager
import android.content.Context
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.extension.isAutomotive
import com.veltavo.player.utils.lifecycle.PlayerLifecycleObserver
import com.veltavo.player.utils.log.PlayerLogger
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

internal class AutomotiveRestrictionProvider(
        context: Context
) : PlayerLifecycleObserver {
    private val isAutomotive: Boolean = context.isAutomotive()

    /**
     * A PublishSubject delivers only values emitted after subscription, so callers must read
     * isDistractionOptimized to learn the state at subscribe time.
     */
    private val restrictionSubject = PublishSubject.create<Boolean>()
    override val compositeDisposable = CompositeDisposable()

    private val car: Car? = if (isAutomotive) {
        Car.createCar(context)
    } else {
        null
    }.also { car ->
        if (isAutomotive && car == null) {
            PlayerLogger.debugWithTag("AutomotiveVideoRestrictionProvider", "Running on Android Automotive but failed to create car instance." +
                    "Provided video restrictions will be incorrect.")
        }
    }
    /**
     * The `as?` cast turns both a null car and an unexpected service type into a null manager, and
     * every later use tolerates null.
     */
    private val carUxRestrictionsManager = car?.getCarManager(Car.CAR_UX_RESTRICTION_SERVICE) as? CarUxRestrictionsManager?
    private var distractionOptimized: Boolean

    init {
        carUxRestrictionsManager?.registerListener { carUxRestrictions: CarUxRestrictions? -> updateRestrictions(carUxRestrictions) }
        // With no manager (non-automotive, or the car could not be created),
        // readCurrentRestrictions resolves to false.
        distractionOptimized = carUxRestrictionsManager.readCurrentRestrictions()
    }

    val isDistractionOptimized: Boolean
        get() = distractionOptimized

    private fun updateRestrictions(carUxRestrictions: CarUxRestrictions?) {
        if (!isAutomotive) {
            return
        }

        // The previous value is kept so only real flips emit. For example, true then true stays
        // silent, while true then false emits false.
        val distractionOptimized = distractionOptimized
        this.distractionOptimized = carUxRestrictions.requiresDistractionOptimization()
        if (distractionOptimized != this.distractionOptimized) {
            restrictionSubject.onNext(this.distractionOptimized)
        }
    }

    /**
     * Null restrictions count as not requiring distraction optimization.
     */
    private fun CarUxRestrictions?.requiresDistractionOptimization() = this?.isRequiresDistractionOptimization ?: false

    private fun CarUxRestrictionsManager?.readCurrentRestrictions() = this?.currentCarUxRestrictions.requiresDistractionOptimization()

    /**
     * The callback sees only changes that occur after this call, never the current value.
     */
    fun observeDistraction(callback: (distractionOptimized: Boolean) -> Unit) {
        restrictionSubject.subscribe {
            callback(it)
        }.addTo(compositeDisposable)
    }

    override fun onDestroy(lifecycleEvent: LifecycleEvent.OnDestroyEvent) {
        car?.disconnect()
        carUxRestrictionsManager?.unregisterListener()
        // After destruction, isDistractionOptimized reports false.
        distractionOptimized = false
        super.onDestroy(lifecycleEvent)
    }
}
