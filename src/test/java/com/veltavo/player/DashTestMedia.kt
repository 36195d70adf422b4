/*
 * Serves a static DASH stream from a mock web server on loopback, and builds the media it serves.
 * The dispatcher picks a response by file-name suffix: the caller's manifest, one init segment or
 * one media segment. The segment bytes are assembled from nested ISO BMFF boxes by `box`, `ints`
 * and `shorts`, so every representation and segment number gets the same bytes. `tracksManifest`
 * stitches `audio` adaptation sets into a manifest, and `addAacDecoder` adds an `mp4a` decoder to
 * Robolectric's codec list. Call `serve` before asking the returned server for URLs.
 */
package com.veltavo.player

import android.media.MediaCodecInfo
import android.media.MediaFormat
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.InetAddress

/**
 * A DASH stream served from 127.0.0.1: the manifest given, and for each audio representation a
 * fragmented MP4 init segment (one AAC track) and media segments of one sample each.
 */
object DashTestMedia {

    fun serve(manifest: String): MockWebServer = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Only the last path segment is matched, so any directory works:
                // "/vod/en_init.mp4" gives "en_init.mp4". Language and segment number never change
                // the bytes. Any other suffix, such as the manifest's "de.vtt", gets a 404.
                val name = request.path!!.substringAfterLast('/')
                return when {
                    name.endsWith(".mpd") -> MockResponse().setBody(manifest)
                    name.endsWith("_init.mp4") -> MockResponse().setBody(Buffer().write(audioInit()))
                    name.endsWith(".m4s") -> MockResponse().setBody(Buffer().write(audioSegment()))
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        // Port 0 lets the system pick a free port. Callers find it through the server's `url()`.
        start(InetAddress.getByName("127.0.0.1"), 0)
    }

    /**
     * Each segment lasts 88200 / 44100 = 2 s, so a "PT60S" manifest gives 30 segments numbered
     * from 1. `${'$'}` emits a literal dollar sign, so the template reads "en_$Number$.m4s"
     * instead of being Kotlin interpolation.
     */
    private fun audio(lang: String) = """
            <AdaptationSet mimeType="audio/mp4" lang="$lang" segmentAlignment="true">
              <SegmentTemplate timescale="44100" duration="88200" initialization="${lang}_init.mp4" media="${lang}_${'$'}Number${'$'}.m4s" startNumber="1"/>
              <Representation id="audio-$lang" codecs="mp4a.40.2" bandwidth="64000" audioSamplingRate="44100"/>
            </AdaptationSet>"""

    /** A manifest of [duration] with English and French audio and German subtitles. */
    fun tracksManifest(duration: String) = """
        <MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" mediaPresentationDuration="$duration" minBufferTime="PT2S" profiles="urn:mpeg:dash:profile:isoff-live:2011">
          <Period id="0" start="PT0S">${audio("en")}${audio("fr")}
            <AdaptationSet mimeType="text/vtt" lang="de"><Representation id="text-de" bandwidth="256"><BaseURL>de.vtt</BaseURL></Representation></AdaptationSet>
          </Period>
        </MPD>
        """.trimIndent()

    /** An AAC decoder on the device, so the player selects audio tracks. */
    fun addAacDecoder() = ShadowMediaCodecList.addCodec(
        MediaCodecInfoBuilder.newBuilder().setName("OMX.test.aac.decoder").setIsEncoder(false).setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2))
                .setIsEncoder(false)
                .setProfileLevels(arrayOf(MediaCodecInfo.CodecProfileLevel().apply { profile = 2 }))
                .build()
        ).build()
    )

    /**
     * The 4-byte big-endian size counts the 8-byte header plus the concatenated parts. For
     * example, `box("stts", ints(0, 0))` is 8 + 8 = 16 bytes long.
     */
    private fun box(type: String, vararg parts: ByteArray): ByteArray {
        val body = parts.fold(ByteArray(0)) { all, part -> all + part }
        return ints(8 + body.size) + type.toByteArray() + body
    }

    /**
     * `DataOutputStream` writes each value as 4 big-endian bytes, the layout box fields use.
     */
    private fun ints(vararg values: Int): ByteArray =
        ByteArrayOutputStream().also { out -> DataOutputStream(out).use { d -> values.forEach(d::writeInt) } }.toByteArray()

    /**
     * Keeps only the low 16 bits of each value, high byte first: 0x55c4 becomes 0x55, 0xc4.
     */
    private fun shorts(vararg values: Int) = values.fold(ByteArray(0)) { all, v -> all + byteArrayOf((v shr 8).toByte(), v.toByte()) }

    /**
     * The unity matrix in 16.16 and 2.30 fixed point, shared by `mvhd` and `tkhd`.
     */
    private val matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)

    private fun audioInit(): ByteArray {
        val decoderSpecific = byteArrayOf(0x05, 2, 0x12, 0x10)
        // Each descriptor is a tag byte and a one-byte length, and the length must match what
        // follows. Here 17 = 5 leading bytes + 8 from the two ints + 4 of `decoderSpecific`.
        val decoderConfig = byteArrayOf(0x04, 17, 0x40, 0x15, 0, 0, 0) + ints(64000, 64000) + decoderSpecific
        // 25 = 3 leading bytes + 19 of `decoderConfig` (2 header + 17 body) + 3 trailing bytes.
        val esDescriptor = byteArrayOf(0x03, 25, 0, 1, 0) + decoderConfig + byteArrayOf(0x06, 1, 2)
        // Channel count 2 and sample size 16 come from `shorts`. The sample rate is written as
        // 44100 shl 16, 16.16 fixed point.
        val mp4a = box("mp4a", ByteArray(6), shorts(1), ByteArray(8), shorts(2, 16, 0, 0), ints(44100 shl 16), box("esds", ints(0), esDescriptor))
        val empty = ints(0, 0)
        // All sample tables have zero entries because the file is fragmented: samples come only
        // from each segment's `moof`/`trun`.
        val stbl = box("stbl", box("stsd", ints(0, 1), mp4a), box("stts", empty), box("stsc", empty), box("stsz", ints(0, 0, 0)), box("stco", empty))
        val mdia = box(
            "mdia",
            box("mdhd", ints(0, 0, 0, 44100, 0), shorts(0x55c4, 0)),
            box("hdlr", ints(0, 0), "soun".toByteArray(), ByteArray(13)),
            box("minf", box("smhd", ints(0, 0)), stbl)
        )
        // Track id 1 here must match the id in `trex` and in each segment's `tfhd`.
        val trak = box("trak", box("tkhd", ints(7, 0, 0, 1, 0, 0, 0, 0), shorts(0, 0, 0x100, 0), matrix, ints(0, 0)), mdia)
        // The movie timescale is 1000, and the next track id is 2.
        val mvhd = box("mvhd", ints(0, 0, 0, 1000, 0, 0x10000), shorts(0x100, 0), ByteArray(8), matrix, ByteArray(24), ints(2))
        // `mvex`/`trex` mark the movie as fragmented and give track 1 its defaults: sample
        // description 1 and sample duration 1024.
        return box("ftyp", "iso6".toByteArray(), ints(0), "iso6".toByteArray()) +
            box("moov", mvhd, trak, box("mvex", box("trex", ints(0, 1, 1, 1024, 0, 0))))
    }

    private fun audioSegment(): ByteArray {
        val sample = ByteArray(32) { 0x21 }
        // `trun` declares one sample of duration 1024 and size `sample.size`, placed at
        // `dataOffset` from the start of the `moof`.
        fun moof(dataOffset: Int) = box(
            "moof", box("mfhd", ints(0, 1)),
            box("traf", box("tfhd", ints(0x020000, 1)), box("tfdt", ints(0x01000000, 0, 0)), box("trun", ints(0x000301, 1, dataOffset, 1024, sample.size)))
        )
        // The `moof` is built twice. The first pass only measures its size, which the offset value
        // does not change. The second uses `moofSize + 8`, so the offset skips the `moof` and the
        // `mdat` header and lands on the first sample byte.
        val moofSize = moof(0).size
        return moof(moofSize + 8) + box("mdat", sample)
    }
}
