/*
 * Gathers the consent SDK's start settings in a builder. Each setter returns the builder, so calls
 * chain, and build turns the settings into a Config.
 */
package com.veltavo.tve.onetrust

import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams
import java.util.Locale

/**
 * Collects the consent SDK's start settings from the app config (storage location, domain id) and
 * the user's region; the language is the device's.
 */
class OneTrustConfigBuilder {

    private var storageLocation: String = ""
    private var domainId: String = ""
    /**
     * Used twice by build: as the Config's country and as the params' country code.
     */
    private var region: String = ""

    data class Config(
        val domainId: String,
        val country: String,
        val languageCode: String,
        val params: OTSdkParams,
    )

    fun setStorageLocation(storageLocation: String) = apply { this.storageLocation = storageLocation }

    fun setDomainId(domainId: String) = apply { this.domainId = domainId }

    fun setRegion(region: String) = apply { this.region = region }

    /**
     * The device language is read at build time, and fields never set go in as empty strings.
     */
    fun build(): Config = Config(
        domainId = domainId,
        country = region,
        languageCode = Locale.getDefault().language,
        params = OTSdkParams(storageLocation = storageLocation, countryCode = region),
    )
}
