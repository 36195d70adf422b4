/*
 * Declares the contract for building a PalComponent from an app context, consent and tracking
 * state flows, two device flags, preference storage, an optional logger and a coroutine scope.
 */
package com.veltavo.adtech.googlepal

import android.content.Context
import com.veltavo.adtech.core.observability.EventLogger
import com.veltavo.adtech.core.services.SharedPreferencesStorageProvider
import com.veltavo.adtech.googlepal.nonce.ConsentSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/**
 * Extending the eight-argument function type means an implementation must also supply invoke, so
 * it can be called directly like a function or through create.
 */
interface PalSdkFactory :
    (
        Context,
        StateFlow<ConsentSettings?>,
        StateFlow<Boolean?>,
        Boolean,
        Boolean,
        SharedPreferencesStorageProvider,
        EventLogger?,
        CoroutineScope,
    ) -> PalComponent {
    fun create(
        appContext: Context,
        consentSettingsState: StateFlow<ConsentSettings?>,
        shouldTrackUserState: StateFlow<Boolean?>,
        isAndroidTv: Boolean,
        isIconSupported: Boolean,
        sharedPreferencesStorageProvider: SharedPreferencesStorageProvider,
        telemetryLogger: EventLogger?,
        sdkCoroutineScope: CoroutineScope,
    ): PalComponent
}
