/*
 * Extends the media3 DASH parser to enrich what it builds. Every format gets a dynamic-range entry
 * appended to its metadata, taken from the CICP essential properties. Manifest language codes are
 * recorded against the format's resolved language. Text representations with a relative sample
 * offset are shifted by their presentation time offset. Each successfully parsed manifest is
 * pushed to manifestEvents unless playback is offline. Because that stream is backed by a
 * BehaviorSubject, a subscriber that joins late still receives the most recent manifest.
 */
package com.veltavo.player.exoplayer

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.ColorInfo
import androidx.media3.common.DrmInitData
import androidx.media3.common.Label
import androidx.media3.common.Format
import androidx.media3.common.Metadata
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.dash.manifest.DashManifestParser
import androidx.media3.exoplayer.dash.manifest.Descriptor
import androidx.media3.exoplayer.dash.manifest.Representation
import com.veltavo.player.common.models.DynamicRangeType
import com.veltavo.player.manifest.DashManifestAccessor
import com.veltavo.player.utils.log.PlayerLogger
import io.reactivex.Observable
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList

internal class HdrDashManifestParser(
    private val isOfflinePlayback: Boolean,
    private val exoPlayerTrackLanguageStore: LanguageMapper
) : DashManifestParser(), ManifestEventSource {

    /**
     * Holds the latest published manifest and replays it to each new subscriber.
     */
    private val manifestSubject: io.reactivex.subjects.BehaviorSubject<DashManifestAccessor> = io.reactivex.subjects.BehaviorSubject.create()
    /**
     * hide() exposes a read-only view, so subscribers cannot cast it back and emit manifests
     * themselves.
     */
    override val manifestEvents: Observable<DashManifestAccessor> = manifestSubject.hide()

    override fun buildFormat(
        id: String?,
        containerMimeType: String?,
        width: Int,
        height: Int,
        frameRate: Float,
        audioChannels: Int,
        audioSamplingRate: Int,
        bitrate: Int,
        manifestLanguage: String?,
        roleDescriptors: List<Descriptor>,
        accessibilityDescriptors: List<Descriptor>,
        codecs: String?,
        essentialProperties: List<Descriptor>,
        supplementalProperties: List<Descriptor>
    ): Format {

        // The standard format comes first; its language field is what the mapping below pairs with
        // the manifest language.
        val format = super.buildFormat(
            id,
            containerMimeType,
            width,
            height,
            frameRate,
            audioChannels,
            audioSamplingRate,
            bitrate,
            manifestLanguage,
            roleDescriptors,
            accessibilityDescriptors,
            codecs,
            essentialProperties,
            supplementalProperties
        )

        // Map the manifest language to the language resolved for the format
        manifestLanguage?.let { languageCode ->
            format.language?.let { shortLanguageCode ->
                exoPlayerTrackLanguageStore.addLanguageMapping(languageCode, shortLanguageCode)
            }
        }

        // When no CICP descriptors are present, this yields UNKNOWN, so every format still gets an
        // entry.
        val dynamicRangeType = resolveDynamicRange(essentialProperties)
        val colourInfoMetadata = ExtendedFormatMetadata(dynamicRangeType, format.sampleMimeType)
        val builder = format.buildUpon()
        // Existing metadata entries are kept and the colour entry is appended. Without prior
        // metadata, a new Metadata holds the single entry.
        val metadata = format.metadata?.run {
            this.copyWithAppendedEntries(colourInfoMetadata)
        } ?: Metadata(colourInfoMetadata)
        val modifiedFormat = builder.setMetadata(metadata).build()

        return modifiedFormat
    }

    override fun buildRepresentation(
        representationInfo: DashManifestParser.RepresentationInfo,
        label: String?,
        labels: List<Label>,
        extraDrmSchemeType: String?,
        extraDrmSchemeDatas: ArrayList<DrmInitData.SchemeData>,
        extraInbandEventStreams: ArrayList<Descriptor>
    ): Representation {
        val representation = super.buildRepresentation(
            representationInfo,
            label,
            labels,
            extraDrmSchemeType,
            extraDrmSchemeDatas,
            extraInbandEventStreams
        )

        // Applies only to text containers whose sample offset is still relative and whose
        // presentation time offset is not the Long.MAX_VALUE sentinel.
        if (MimeTypes.isText(representation.format.containerMimeType) &&
            representation.format.subsampleOffsetUs == Format.OFFSET_SAMPLE_RELATIVE &&
            representation.presentationTimeOffsetUs != Long.MAX_VALUE
        ) {

            PlayerLogger.infoWithTag(LOG_TAG, "Applying subsampleOffsetUs fix for text representation")
            // Example: a presentationTimeOffsetUs of 10,000,000 gives a subsampleOffsetUs of
            // -10,000,000, so subtitle sample times move back by ten seconds. The rebuilt
            // representation takes its segment base from representationInfo.
            return Representation.newInstance(
                representation.revisionId,
                representation.format.buildUpon().setSubsampleOffsetUs(-representation.presentationTimeOffsetUs).build(),
                representation.baseUrls,
                representationInfo.segmentBase,
                representation.inbandEventStreams,
                representation.essentialProperties,
                representation.supplementalProperties,
                representation.cacheKey
            )
        }

        return representation
    }

    @Throws(IOException::class)
    override fun parse(uri: Uri, inputStream: InputStream): DashManifest {
        // If super throws IOException, nothing is published.
        val dashManifest = super.parse(uri, inputStream)

        // Parsed manifests are published only for non-offline playback
        if (!isOfflinePlayback) {
            manifestSubject.onNext(DashManifestAccessor(dashManifest))
        }

        return dashManifest
    }

    /**
     * A null value, or one that is not an integer, yields Format.NO_VALUE; the latter also logs a
     * warning. Numeric codes are mapped by ColorInfo to a media3 colour-space constant.
     */
    private fun parseColourPrimaries(descriptor: Descriptor): Int {
        var value = Format.NO_VALUE
        descriptor.value?.let {
            try {
                value = ColorInfo.isoColorPrimariesToColorSpace(it.toInt())
            } catch (exception: NumberFormatException) {
                PlayerLogger.warnWithTagAndThrowable(LOG_TAG, exception, "ColourPrimaries has incorrect value: $it")
            }
        }
        return value
    }

    /**
     * Same contract as parseColourPrimaries, mapped to a colour-transfer constant.
     */
    private fun parseTransferCharacteristics(descriptor: Descriptor): Int {
        var value = Format.NO_VALUE
        descriptor.value?.let {
            try {
                value = ColorInfo.isoTransferCharacteristicsToColorTransfer(it.toInt())
            } catch (exception: NumberFormatException) {
                PlayerLogger.warnWithTagAndThrowable(LOG_TAG, exception, "TransferCharacteristics has incorrect value: $it")
            }
        }
        return value
    }

    /**
     * Scheme URIs are matched case-insensitively. A later descriptor of the same scheme overwrites
     * an earlier one.
     */
    private fun resolveDynamicRange(essentialProperties: List<Descriptor>): DynamicRangeType {
        var primaries = Format.NO_VALUE
        var characteristics = Format.NO_VALUE

        essentialProperties.forEach { descriptor ->
            if ("urn:mpeg:mpegB:cicp:ColourPrimaries".equals(descriptor.schemeIdUri, ignoreCase = true)) {
                primaries = parseColourPrimaries(descriptor)
            } else if ("urn:mpeg:mpegB:cicp:TransferCharacteristics".equals(descriptor.schemeIdUri, ignoreCase = true)) {
                characteristics = parseTransferCharacteristics(descriptor)
            }
        }

        // BT.2020 with ST 2084 gives HDR, and BT.2020 with HLG gives HLG. An SDR transfer gives
        // SDR whatever the primaries. Anything else is UNKNOWN, for example ST 2084 with
        // non-BT.2020 primaries.
        return if (primaries == C.COLOR_SPACE_BT2020 && characteristics == C.COLOR_TRANSFER_ST2084) {
            DynamicRangeType.HDR
        } else if (primaries == C.COLOR_SPACE_BT2020 && characteristics == C.COLOR_TRANSFER_HLG) {
            DynamicRangeType.HLG
        } else if (characteristics == C.COLOR_TRANSFER_SDR) {
            DynamicRangeType.SDR
        } else {
            DynamicRangeType.UNKNOWN
        }
    }

    companion object {
        val LOG_TAG: String = HdrDashManifestParser::class.java.simpleName
    }
}
