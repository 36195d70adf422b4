/*
 * Wires a NielsenConfig and shared platform services into a
 * NielsenDcrModule2.NielsenModuleFactory. The config's apiEndpoint builds the ping client through
 * NielsenRepositoryFactory. Session state goes through PreferencesSessionStorage on the given
 * shared preferences provider. consentManagementEnabled goes only into NielsenDcrModule, which is
 * passed as the shouldTrackStream argument.
 */
package com.veltavo.adtech.nielsen.dcr

import com.veltavo.adtech.common.network.NetworkConnectionStateProvider
import com.veltavo.adtech.common.network.NetworkModule
import com.veltavo.adtech.core.modules.ModuleSource
import com.veltavo.adtech.core.services.SharedPreferencesStorageProvider
import com.veltavo.adtech.nielsen.dcr.module.NielsenDcrModule
import com.veltavo.adtech.nielsen.dcr.module.NielsenDcrModule2
import com.veltavo.adtech.nielsen.dcr.sessionstorage.PreferencesSessionStorage

object NielsenModuleFactory {

    /**
     * Each call constructs a fresh repository and session storage.
     */
    fun createNielsenModule(
        config: NielsenConfig,
        networkService: NetworkModule,
        networkConnectionStateProvider: NetworkConnectionStateProvider,
        sharedPreferencesStorageProvider: SharedPreferencesStorageProvider,
        consentManagementEnabled: Boolean,
    ): ModuleSource.ModuleFactory = NielsenDcrModule2.NielsenModuleFactory(
        config = config,
        repository = NielsenRepositoryFactory.createRepository(
            config.apiEndpoint,
            networkService,
            networkConnectionStateProvider,
        ),
        sessionStorage = PreferencesSessionStorage(sharedPreferencesStorageProvider),
        shouldTrackStream = NielsenDcrModule(consentManagementEnabled),
    )
}
