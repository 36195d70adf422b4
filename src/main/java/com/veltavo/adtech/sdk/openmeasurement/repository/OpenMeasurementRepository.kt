/*
 * Declares fetching OMID JavaScript text from a URL as a Single.
 */
package com.veltavo.adtech.sdk.openmeasurement.repository

import io.reactivex.Single

internal interface OpenMeasurementRepository {
    fun getOmidJs(url: String): Single<String>
}
