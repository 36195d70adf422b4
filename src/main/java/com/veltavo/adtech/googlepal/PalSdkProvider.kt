/*
 * Supplies the one factory used to build PAL components, and the private component that wires
 * nonce generation to measurement. The component's constructor builds a nonce loader provider from
 * the consent flow, PPID storage over shared preferences, a display size provider and an optional
 * error reporter, then passes them to the nonce generator. The measurement service is created
 * lazily and reads its nonce manager from that same generator, so both work over one nonce
 * pipeline.
 */
package com.veltavo.adtech.googlepal

import android.content.Context
import com.veltavo.adtech.core.observability.EventLogger
import com.veltavo.adtech.core.services.DisplaySizeProvider
import com.veltavo.adtech.core.services.SharedPreferencesStorageProvider
import com.veltavo.adtech.googlepal.measurement.services.MeasurementService
import com.veltavo.adtech.googlepal.nonce.ConsentSettings
import com.veltavo.adtech.googlepal.nonce.adapters.NonceErrorReporter
import com.veltavo.adtech.googlepal.nonce.adapters.PalNonceLoaderAdapter
import com.veltavo.adtech.googlepal.nonce.adapters.PpidStorage
import com.veltavo.adtech.googlepal.nonce.services.NonceGenerator
import com.veltavo.adtech.googlepal.nonce.services.NonceLoaderProvider
import com.veltavo.adtech.googlepal.nonce.services.PalNonceGenerator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

internal object PalSdkProvider {
    /**
     * Assigned once in init to the private factory object, so callers outside this object see only
     * the PalSdkFactory interface.
     */
    val instance: PalSdkFactory

    init {
        instance = PalSdkFactoryImpl
    }

    private object PalSdkFactoryImpl : PalSdkFactory {
        override fun create(
            appContext: Context,
            consentSettingsState: StateFlow<ConsentSettings?>,
            shouldTrackUserState: StateFlow<Boolean?>,
            isAndroidTv: Boolean,
            isIconSupported: Boolean,
            sharedPreferencesStorageProvider: SharedPreferencesStorageProvider,
            telemetryLogger: EventLogger?,
            sdkCoroutineScope: CoroutineScope,
        ): PalComponent =
            PalSdkComponent(
                consentSettingsState = consentSettingsState,
                sdkCoroutineScope = sdkCoroutineScope,
                sharedPreferencesStorageProvider = sharedPreferencesStorageProvider,
                context = appContext,
                shouldTrackUserState = shouldTrackUserState,
                isAndroidTv = isAndroidTv,
                isIconSupported = isIconSupported,
                telemetryLogger = telemetryLogger,
            )

        /**
         * Satisfies the function-type supertype by forwarding every argument, in the same order,
         * to create, so both call styles build the same kind of component.
         */
        override fun invoke(
            appContext: Context,
            consentSettingsState: StateFlow<ConsentSettings?>,
            shouldTrackUserState: StateFlow<Boolean?>,
            isAndroidTv: Boolean,
            isIconSupported: Boolean,
            sharedPreferencesStorageProvider: SharedPreferencesStorageProvider,
            telemetryLogger: EventLogger?,
            sdkCoroutineScope: CoroutineScope,
        ): PalComponent =
            create(
                appContext,
                consentSettingsState,
                shouldTrackUserState,
                isAndroidTv,
                isIconSupported,
                sharedPreferencesStorageProvider,
                telemetryLogger,
                sdkCoroutineScope,
            )
    }

    /**
     * Property initializers run top to bottom, so the loader provider, storage, display provider
     * and error reporter must stay declared above nonceService, which reads them.
     */
    private class PalSdkComponent(
        consentSettingsState: StateFlow<ConsentSettings?>,
        sdkCoroutineScope: CoroutineScope,
        sharedPreferencesStorageProvider: SharedPreferencesStorageProvider,
        context: Context,
        shouldTrackUserState: StateFlow<Boolean?>,
        isAndroidTv: Boolean,
        isIconSupported: Boolean,
        telemetryLogger: EventLogger?,
    ) : PalComponent {

        /**
         * The lambda turns a consent settings value into a loader adapter bound to the given
         * context; when it runs is decided by NonceLoaderProvider.
         */
        val nonceLoaderProvider =
            NonceLoaderProvider(
                consentSettingsState = consentSettingsState,
                createNonceLoaderAdapter = { consentSettings -> PalNonceLoaderAdapter(consentSettings, context) },
                sdkCoroutineScope = sdkCoroutineScope,
            )

        private val ppidStorage =
            PpidStorage(sharedPreferencesStorageProvider = sharedPreferencesStorageProvider)

        private val displaySizeProvider = DisplaySizeProvider(context = context)

        /**
         * Null when no telemetry logger is given, and the nonce generator then gets no error
         * reporter.
         */
        private val errorReporter: NonceErrorReporter? =
            telemetryLogger?.let {
                NonceErrorReporter(
                    telemetryLogger = it,
                )
            }

        /**
         * Receives a function reference to getNonceLoader instead of a loader instance, so the
         * loader is looked up through the provider whenever the generator calls it.
         */
        private val nonceService: NonceGenerator =
            PalNonceGenerator(
                nonceLoaderReference = nonceLoaderProvider::getNonceLoader,
                shouldTrackUser = shouldTrackUserState,
                isAndroidTv = isAndroidTv,
                isIconSupported = isIconSupported,
                ppidStorage = ppidStorage,
                displaySizeProvider = displaySizeProvider,
                errorReporter = errorReporter,
            )

        override fun getNonceService(): NonceGenerator = nonceService

        /**
         * Built only on first access. The lambda defers getNonceManager until MeasurementService
         * invokes it, and always reads from the same nonceService that getNonceService returns.
         */
        override val measurementService: MeasurementService by lazy {
            MeasurementService(shouldTrackUserState) { getNonceService().getNonceManager() }
        }
    }
}
