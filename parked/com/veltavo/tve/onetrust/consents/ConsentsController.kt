package com.veltavo.tve.onetrust.consents

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.j
import io.reactivex.Completable
import io.reactivex.t

/**
 * Extends the lifecycle type j, so an implementation can be attached to a lifecycle owner.
 */
interface ConsentsController : j {
    fun getIsConsentGiven(): Boolean
    fun getConsentSource(): String?
    fun observeConsents(): t<List<ConsentItem>>
    fun refreshConsents()
    fun showConsentPreferences(activity: AppCompatActivity): Completable

    companion object
}
