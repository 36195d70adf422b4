/*
 * Builds the player against Robolectric's codec list and display, loads a stream, and inspects the
 * first playback info request it sends. One HEVC Main10 decoder is registered, and the test checks
 * the decoder entry, the level width constraint, the display size and the listed CDMs.
 */
package com.veltavo.player.capabilities

import android.media.MediaCodecInfo
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import com.veltavo.player.BuiltPlayer
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList

/**
 * The built player reads the device's capabilities (Robolectric's codec list and display) and
 * sends them with every playback info request.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceCapabilitiesTest {

    /**
     * The stream at port 9 on loopback is never fetched by the test. It stops once a capabilities
     * request is recorded.
     */
    private val player = BuiltPlayer { StreamInfo("http://127.0.0.1:9/none.mpd", StreamMode.Vod, MediaRepresentationType.DASH) }

    @After
    fun tearDown() = player.close()

    @Test
    fun `the playback info request carries the device's decoders and display`() {
        // Added before `build()` and `load()`, so the codec is in the list when the player reads
        // capabilities.
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("OMX.vendor.hevc.decoder").setIsEncoder(false).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                    .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, 3840, 2160))
                    .setIsEncoder(false)
                    .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
                    .setProfileLevels(arrayOf(CodecProfileLevel().apply { profile = CodecProfileLevel.HEVCProfileMain10; level = CodecProfileLevel.HEVCMainTierLevel51 }))
                    .build()
            ).build()
        )
        player.build()
        player.load()
        // Runs the player's looper until at least one playback info request has been captured.
        player.idleUntil { player.capabilities.isNotEmpty() }

        // Each captured entry pairs the display-side capabilities with the media capabilities.
        // `single()` asserts exactly one request.
        val (capabilities, media) = player.capabilities.single()
        val decoder = media.codecs.video.decoders.single()
        // `HEVCProfileMain10` at `HEVCMainTierLevel51` is expected to read back as "h265",
        // "main10", "5.1".
        assertEquals(listOf("h265", "main10", "5.1"), listOf(decoder.codec, decoder.profiles.single(), decoder.maxLevel))
        // The maximum width comes from the 3840x2160 format given to the codec.
        assertEquals(3840, decoder.levelConstraints.widths.max)
        val display = capabilities.displayProperties
        // The video sink's last known size must equal the display's width and height.
        assertEquals(display.displayWidth to display.displayHeight, media.devicePlatform.videoSink.lastKnownStatus.let { it.width to it.height })
        // "widevine" is the only key system expected in the request.
        assertEquals(listOf("widevine"), media.contentProtection.contentDecryptionModules.map { it.keySystem })
    }
}
