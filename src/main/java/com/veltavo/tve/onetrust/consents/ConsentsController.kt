package com.veltavo.tve.onetrust.consents

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Extends the lifecycle observer type, so an implementation can be attached to a lifecycle owner.
 */
interface ConsentsController : DefaultLifecycleObserver {
    fun isConsentGiven(): Boolean
    val consentSource: String?
    fun observeConsents(): Observable<List<ConsentItem>>
    fun refreshConsents()
    fun showConsentPreferences(activity: AppCompatActivity): Completable

    companion object
}
