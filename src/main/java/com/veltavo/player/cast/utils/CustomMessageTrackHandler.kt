/*
 * Selects audio or text tracks on a Cast receiver through a custom message namespace, and mirrors
 * the receiver's track state into Rx subjects. Construction registers a listener on the channel
 * handler. Incoming JSON is decoded into a CastCustomMessageResponse and filtered by this
 * handler's trackType. The result is then pushed to tracksPublisher for the available list or
 * selectedTrackPublisher for the current choice. setActiveTrack looks up the requested language
 * and role in the last published list, builds a SELECT_AUDIO_TRACK or SELECT_TEXT_TRACK message
 * and sends it on the same namespace. clear unregisters the listener.
 */
package com.veltavo.player.cast.utils

import com.veltavo.player.cast.channel.CastChannelHandler
import com.veltavo.player.cast.channel.CastChannelMessage
import com.veltavo.player.cast.channel.CastChannelOnMessageListener
import com.veltavo.player.cast.customtrackmessage.AudioTrackUpdateCastMessage
import com.veltavo.player.cast.customtrackmessage.CastAudioTrackSelectData
import com.veltavo.player.cast.customtrackmessage.CastCustomMessageResponse
import com.veltavo.player.cast.customtrackmessage.CastTextTrackSelectData
import com.veltavo.player.cast.customtrackmessage.CustomMessageAudioTrack
import com.veltavo.player.cast.customtrackmessage.CustomMessageTextTrack
import com.veltavo.player.cast.customtrackmessage.TextTrackUpdateCastMessage
import com.veltavo.player.cast.customtrackmessage.UpdateTrackListCastMessage
import com.veltavo.player.cast.customtrackmessage.toCastTrack
import com.veltavo.player.cast.data.CastTrack
import com.veltavo.player.cast.utils.log.CLogger
import com.google.android.gms.cast.CastDevice

import io.reactivex.subjects.BehaviorSubject
import kotlinx.serialization.json.Json

internal class CustomMessageTrackHandler(private val castChannelHandler: CastChannelHandler, private val trackType: TrackType) :
        TrackHandlerBase {

    /**
     * clear passes this same instance to removeOnMessageListener. Reassigning it after init would
     * leave the registered listener attached.
     */
    private var castChannelOnMessageListener: CastChannelOnMessageListener = CastChannelOnMessageListenerImpl(this, trackType)

    /**
     * Receives every message on the namespace and writes results back through the TrackHandlerBase
     * interface. The handler's subjects are therefore the single place where receiver state is
     * held.
     */
    class CastChannelOnMessageListenerImpl(
            private val trackHandler: TrackHandlerBase,
            private val trackType: TrackType
    ) : CastChannelOnMessageListener {

        // Each message type is acted on only by a handler of the matching trackType, and other
        // types are ignored. For example, an AudioTrackUpdateCastMessage that reaches a text
        // handler publishes nothing.
        private fun publishTrackUpdates(customTrackMessage: CastCustomMessageResponse) {
            when (customTrackMessage) {
                is AudioTrackUpdateCastMessage ->
                    if (trackType == TrackType.AUDIO_TRACK_TYPE)
                        // A null audioTrack publishes nothing, so the previous audio selection
                        // stays the current value.
                        customTrackMessage.audioTrack?.toCastTrack()?.run {
                            trackHandler.selectedTrackPublisher.onNext(this)
                            trackHandler.setLastSelectedTrack(this)
                        }
                is TextTrackUpdateCastMessage ->
                    if (trackType == TrackType.TEXT_TRACK_TYPE) {
                        // Unlike audio, a null textTrack is published as CastTrack.NONE, so
                        // subscribers see text turned off instead of keeping a stale selection.
                        val track = customTrackMessage.textTrack?.toCastTrack() ?: CastTrack.NONE
                        trackHandler.selectedTrackPublisher.onNext(track)
                        trackHandler.setLastSelectedTrack(track)
                    }
                is UpdateTrackListCastMessage ->
                    if (trackType == TrackType.TEXT_TRACK_TYPE)
                        // One list message carries both kinds, and each handler takes only its
                        // own. A missing list becomes an empty list, which replaces the previous
                        // value held by the BehaviorSubject.
                        trackHandler.tracksPublisher.onNext(
                                customTrackMessage.textTracks?.map { customMessageTextTrack -> customMessageTextTrack.toCastTrack() } ?: emptyList()
                        )
                    else if (trackType == TrackType.AUDIO_TRACK_TYPE)
                        trackHandler.tracksPublisher.onNext(
                                customTrackMessage.audioTracks?.map { customMessageAudioTrack -> customMessageAudioTrack.toCastTrack() }
                                        ?: emptyList()
                        )
            }
        }

        override fun onMessage(castDevice: CastDevice?, castChannelMessage: CastChannelMessage) {
            // Blank payloads are skipped before decoding. The catch also covers
            // publishTrackUpdates, so malformed JSON or a failing step is only logged and never
            // escapes onMessage.
            if (castChannelMessage.message.isNotBlank()) {
                CLogger.d("CustomMessageTrackHandler Custom message received = ${castChannelMessage.message}")
                try {
                    val customMessageResponse =
                            Json.decodeFromString(CastCustomMessageResponse.serializer(), castChannelMessage.message)
                    publishTrackUpdates(customMessageResponse)
                } catch (e: Exception) {
                    CLogger.d("CustomMessageTrackHandler Exception while decoding received custom message = $e")
                }
            } else {
                CLogger.d("CustomMessageTrackHandler Custom message blank")
            }
        }
    }

    init {
        CLogger.d("CustomMessageTrackHandler register for custom message track updates")
        registerForTrackUpdates(castChannelOnMessageListener)
    }

    override val tracksPublisher: BehaviorSubject<List<CastTrack>> = BehaviorSubject.create()

    override val selectedTrackPublisher: BehaviorSubject<CastTrack> = BehaviorSubject.create()

    private var lastSelectedTrack: CastTrack = CastTrack.NONE

    // Throws NoSuchElementException when a track list is known but holds no match.
    private fun getMatchingTrack(language: String, role: CastTrack.Role): CastTrack? =
            tracksPublisher.value?.first { track -> track.languageCode == language && track.role == role }

    /**
     * With no list published yet, matchingTrack is null and the caller's language and role are
     * sent with an empty displayName. With a list of only en/MAIN and a request for "fr", first
     * throws and setActiveTrack sends nothing.
     */
    private fun getAudioTrackSelectMessage(language: String, role: CastTrack.Role): String {
        val matchingTrack = getMatchingTrack(language, role)

        val customMessageAudioTrackSelect = CastAudioTrackSelectData(
                type = "SELECT_AUDIO_TRACK",
                audioTrack = CustomMessageAudioTrack(
                        language = matchingTrack?.languageCode ?: language,
                        role = matchingTrack?.role?.value ?: role.value,
                        displayName = matchingTrack?.languageName ?: ""
                )
        )
        return Json.encodeToString(CastAudioTrackSelectData.serializer(), customMessageAudioTrackSelect)
    }

    private fun getTextTrackSelectMessage(language: String?, role: CastTrack.Role): String {
        // A null language skips the lookup and sends SELECT_TEXT_TRACK without a textTrack.
        val customMessageTextTrackSelect = when (language) {
            null -> CastTextTrackSelectData(type = "SELECT_TEXT_TRACK")
            else -> {
                val matchingTrack = getMatchingTrack(language, role)
                CastTextTrackSelectData(
                        type = "SELECT_TEXT_TRACK",
                        textTrack = CustomMessageTextTrack(
                                language = matchingTrack?.languageCode ?: language,
                                role = matchingTrack?.role?.value ?: role.value,
                                displayName = matchingTrack?.languageName ?: ""
                        )
                )
            }
        }
        return Json.encodeToString(CastTextTrackSelectData.serializer(), customMessageTextTrackSelect)
    }

    /**
     * A text handler builds a message even for a null language. An audio handler given null
     * returns null, so setActiveTrack sends nothing.
     */
    private fun prepareCustomMessage(language: String?, role: CastTrack.Role): String? {
        return when {
            trackType == TrackType.TEXT_TRACK_TYPE -> getTextTrackSelectMessage(language, role)
            (trackType == TrackType.AUDIO_TRACK_TYPE && language != null) -> getAudioTrackSelectMessage(language, role)
            else -> null
        }
    }

    private fun registerForTrackUpdates(castChannelOnMessageListener: CastChannelOnMessageListener) {
        castChannelHandler.addOnMessageListener(CUSTOM_MESSAGE_NAMESPACE, castChannelOnMessageListener)
    }

    override fun clear() {
        castChannelHandler.removeOnMessageListener(CUSTOM_MESSAGE_NAMESPACE, castChannelOnMessageListener)
    }

    override fun setActiveTrack(languageCode: String?, role: CastTrack.Role) {
        // Lookup exceptions from getMatchingTrack and failures in sendMessage are both caught here
        // and logged, so callers never see them.
        try {
            val customMessage = prepareCustomMessage(languageCode, role)
            CLogger.d("CustomMessageTrackHandler Custom message track selection languageCode=$languageCode role=$role")
            customMessage?.run {
                val castChannelMessage = CastChannelMessage(
                        CUSTOM_MESSAGE_NAMESPACE,
                        this
                )
                CLogger.d("CustomMessageTrackHandler Custom message track selection message=$castChannelMessage")
                castChannelHandler.sendMessage(castChannelMessage)
            }
        } catch (e: Exception) {
            CLogger.d("CustomMessageTrackHandler Exception while preparing Custom message track selection = $e")
        }
    }

    override fun setLastSelectedTrack(lastSelectedTrack: CastTrack) {
        this.lastSelectedTrack = lastSelectedTrack
    }

    internal companion object {
        /**
         * The same namespace is used to listen for receiver updates and to send selection
         * requests.
         */
        private const val CUSTOM_MESSAGE_NAMESPACE = "urn:x-cast:beam"
    }
}
