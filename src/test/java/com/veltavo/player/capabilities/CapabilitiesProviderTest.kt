/*
 * Builds the capabilities provider from its Koin factories against Robolectric's shadowed codec
 * list, and checks which video decoders it reports. The test registers one software and one
 * hardware AVC decoder, assembles an isolated Koin application with the factories, then reads the
 * video part of the device media capabilities.
 */
package com.veltavo.player.capabilities

import android.app.Application
import android.media.MediaCodecInfo
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import androidx.test.core.app.ApplicationProvider
import com.veltavo.player.common.playbackinfo.capabilities.CapabilitiesProvider
import com.veltavo.player.di.CapabilitiesFactory
import com.veltavo.player.di.CapabilitiesProviderFactory
import com.veltavo.player.di.CapabilitiesProviderImplFactory
import com.veltavo.player.di.CodecCapabilityReaderFactory
import com.veltavo.player.di.HdrCapabilitiesManagerFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList

@RunWith(RobolectricTestRunner::class)
class CapabilitiesProviderTest {

    /**
     * Each pair is (profile, level) and becomes one `CodecProfileLevel`. The format is 1920x1080
     * AVC with flexible YUV 420 colour.
     */
    private fun avcDecoder(name: String, vararg levels: Pair<Int, Int>): MediaCodecInfo =
        MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false).setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                .setIsEncoder(false)
                .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
                .setProfileLevels(levels.map { CodecProfileLevel().apply { profile = it.first; level = it.second } }.toTypedArray())
                .build()
        ).build()

    @Test
    fun reportsHardwareDecodersOfTheShadowedCodecList() {
        // A software decoder is left out; the hardware one reports its profiles and highest level.
        ShadowMediaCodecList.addCodec(avcDecoder("OMX.google.h264.decoder", CodecProfileLevel.AVCProfileMain to CodecProfileLevel.AVCLevel51))
        // High is registered before Baseline, and the expected profile list keeps that order. The
        // expected `maxLevel` "4.1" is the higher of the two levels (4.1 and 3.1).
        ShadowMediaCodecList.addCodec(
            avcDecoder(
                "OMX.vendor.avc.decoder",
                CodecProfileLevel.AVCProfileHigh to CodecProfileLevel.AVCLevel41,
                CodecProfileLevel.AVCProfileBaseline to CodecProfileLevel.AVCLevel31
            )
        )
        // `koinApplication` builds a container that is not started globally, so these factories
        // are not installed for other tests.
        val koin = koinApplication {
            androidContext(ApplicationProvider.getApplicationContext<Application>())
            modules(module {
                // Each factory gets the scope and the call's parameters, so the generated
                // factories can resolve each other.
                factory { CapabilitiesProviderImplFactory(this, it) }
                factory { CodecCapabilityReaderFactory(this, it) }
                factory { HdrCapabilitiesManagerFactory(this, it) }
                factory { CapabilitiesFactory(this, it) }
                factory<CapabilitiesProvider> { CapabilitiesProviderFactory.instance(this, it) }
            })
        }.koin

        // Only the video decoders are checked; the "wifi" argument is passed as given.
        val video = koin.get<CapabilitiesProvider>().getDeviceMediaCapabilities("wifi").codecs.video
        // `single()` fails if the software decoder is reported too, or if no decoder is.
        val decoder = video.decoders.single()
        assertEquals("h264", decoder.codec)
        assertEquals(listOf("high", "baseline"), decoder.profiles)
        assertEquals("4.1", decoder.maxLevel)
    }
}
