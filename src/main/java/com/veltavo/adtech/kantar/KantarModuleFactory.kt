/*
 * Builds the Kantar module factory from app-level configuration and a consent switch.
 */
package com.veltavo.adtech.kantar

import android.content.Context
import com.veltavo.adtech.core.modules.ModuleSource
import com.veltavo.adtech.core.services.ScreenSizeProvider
import com.veltavo.adtech.kantar.config.KantarConfig
import com.veltavo.adtech.kantar.module.KantarConsentModule
import com.veltavo.adtech.kantar.module.KantarModule
import com.veltavo.adtech.kantar.module.KantarModuleConfig

/**
 * The anonymous object satisfies KantarModuleConfig by forwarding every KantarConfig member to
 * kantarConfig, so no config values are copied or changed here.
 */
fun createKantarModule(
    playerViewSizeProvider: ScreenSizeProvider,
    appContext: Context,
    kantarConfig: KantarConfig,
    consentManagementEnabled: Boolean
): ModuleSource.ModuleFactory =
    KantarModule.KantarModuleFactory(
        object : KantarModuleConfig,
            KantarConfig by kantarConfig {
        },
        appContext,
        playerViewSizeProvider,
        KantarConsentModule(consentManagementEnabled)
    )
