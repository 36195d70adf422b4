/*
 * Checks how AdTechConfigMapper turns the features section of the app config into the ad SDK's
 * SdkConfig. Each test saves a features JSON through GetConfigUseCase, reads it back and maps it,
 * so the mapper sees the config as the app stores it. The device, site and region come from the
 * constructor instead.
 */
package com.veltavo.tve.adtech.mapper

import androidx.test.core.app.ApplicationProvider
import com.veltavo.adtech.common.models.FormFactor
import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.common.models.PlatformType
import com.veltavo.adtech.common.models.SiteId
import com.veltavo.adtech.sdk.PlayerOverlayConfig
import com.veltavo.adtech.sdk.defaultsdk.SdkConfig
import com.veltavo.adtech.sdk.defaultsdk.config.modules.NielsenModuleConfig
import com.veltavo.tve.data.model.BuildInformation
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdTechConfigMapperTest {

    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * The model's extra spaces show that the mapper collapses them: "  Phone   X " becomes "Phone
     * X" in the device info.
     */
    private val build = BuildInformation(manufacturer = "Acme", model = "  Phone   X ", versionSDKInt = 35)

    /** Built as the app's Koin module builds it, for the site "SE" and region "us". */
    private val mapper = AdTechConfigMapper(
        context, build, DeviceMapper(), FreewheelMapper(), BeaconingConfigMapper(),
        ComScoreMapper(context, build), KantarMapper(context, build), NielsenConfigMapper("US"),
        OpenMeasurementMapper(build), SdkParamsMapper(), "SE"
    )

    /**
     * Wraps the given JSON as the config's features object, so callers pass only the sections
     * under test.
     */
    private fun sdkConfig(features: String): SdkConfig {
        val config = GetConfigUseCase()
        config.saveConfig(Json.parseToJsonElement("""{"features":$features}""").jsonObject)
        return mapper.createSdkConfig(config.getFeaturesConfig())
    }

    @Test
    fun theAppConfigsAdTechSectionsBecomeTheSdksConfig() {
        val sdk = sdkConfig(
            """{
              "nielsen": {"dcr": "dcr-app", "productionEndpoint": "https://127.0.0.1/nielsen", "emmPingEndpoint": "https://127.0.0.1/emm"},
              "comScore": {"appVersion": "3.56", "clientNumber": 2, "publisherId": "pub-1", "publisherName": "TVE", "stationCodeMap": {"ch1": "S1"}},
              "kantar": {"site": {"siteName": "tve-se", "streamTypeVod": "vod", "streamTypeLive": "live", "market": "se"}},
              "freewheel": {"nielsenDarId": "dar-7"},
              "suspendServerBeaconing": {"vod": true},
              "googlePal": {"enabled": true},
              "openMeasurement": {}
            }"""
        )
        assertEquals(SdkConfig.DeviceInfo("en", "Acme", "Phone X", "Android", "35"), sdk.deviceInfo)
        assertEquals("com.veltavo.dlfgo", sdk.applicationId)
        assertEquals(PlatformType.ANDROID, sdk.platform)
        assertEquals(Platform.AndroidPlatform(FormFactor.MOBILE_PHONE), sdk.deviceType)
        // The site comes from the "SE" constructor argument, not from the config.
        assertEquals(SiteId.SE, sdk.siteIdentifier)
        assertEquals("tve", sdk.network)
        assertEquals(SdkConfig.FreewheelConfig(cxenseEnabled = false, nielsenDarId = "dar-7"), sdk.freewheelConfig)
        // A suspension set for VOD only yields vodEnabled true and liveEnabled false.
        assertTrue(sdk.ssaiConfig.vodEnabled)
        assertFalse(sdk.ssaiConfig.liveEnabled)
        with(sdk.featureConfig) {
            // The first field is the "US" region given to NielsenConfigMapper; the DCR id and both
            // endpoints are the config's own values.
            assertEquals(NielsenModuleConfig("US", "dcr-app", "https://127.0.0.1/nielsen", "https://127.0.0.1/emm", null), nielsenConfig)
            assertEquals("tveandroid1.8.1", comScoreConfig!!.flavor)
            assertEquals(mapOf("ch1" to "S1"), comScoreConfig!!.stationCodeMap)
            assertEquals("tveandroid", kantarConfig!!.deviceCategoryId)
            assertEquals("tve-se", kantarConfig!!.site.siteName)
            // An enabled Google PAL section maps to a config with its initialise timeout turned
            // off.
            assertEquals(SdkConfig.SdkFeatures.GooglePalConfig(disableInitializeTimeout = true), googlePalConfig)
            assertFalse(openMeasurementConfig!!.omidInteractionTypeEnabled)
            // No Brightline section, so no Brightline module.
            assertNull(brightlineConfig)
            // Pause ads get an overlay config although the features carry no section for them.
            assertEquals(PlayerOverlayConfig(208, 208u), pauseAdsConfig.playerOverlayConfig)
        }
    }

    @Test
    fun sectionsTheConfigLacksLeaveTheirModulesOut() {
        // Nielsen without a DCR id is off too; no beaconing section turns both suspensions off.
        val sdk = sdkConfig("""{"nielsen": {"productionEndpoint": "https://127.0.0.1/nielsen"}, "kantar": {}}""")
        with(sdk.featureConfig) {
            assertNull(nielsenConfig)
            // An empty Kantar object yields no module, just as a missing section does.
            assertNull(kantarConfig)
            assertNull(comScoreConfig)
            assertNull(googlePalConfig)
            assertNull(openMeasurementConfig)
            // Pause ads stay configured even with nearly every section missing.
            assertNotNull(pauseAdsConfig)
        }
        assertFalse(sdk.ssaiConfig.vodEnabled || sdk.ssaiConfig.liveEnabled)
        assertEquals("", sdk.freewheelConfig.nielsenDarId)
        // A null features config is accepted and also leaves live SSAI off.
        assertFalse(mapper.createSdkConfig(null).ssaiConfig.liveEnabled)
    }
}
