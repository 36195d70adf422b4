/*
 * Listens on a custom Cast channel namespace for JSON messages of type LOAD_INTERRUPT and passes
 * their content metadata to a callback set by the caller. The listener is registered in the
 * constructor, so messages are handled as soon as the object exists, and clear removes it. The
 * callback returns a Single with a decision. When that decision is CONTINUE_LOADING, a JSON reply
 * of that type goes back on the same namespace. Decoding failures, missing fields and callback
 * errors are only logged and never rethrown.
 */
package com.veltavo.player.cast.interrupt

import com.veltavo.player.cast.channel.CastChannelHandler
import com.veltavo.player.cast.channel.CastChannelMessage
import com.veltavo.player.cast.channel.CastChannelOnMessageListener
import com.veltavo.player.cast.data.CastContentMetadata
import com.veltavo.player.cast.loadandcontinuecast.ContinueLoadingCastData
import com.veltavo.player.cast.loadandcontinuecast.LoadInterruptCastMessage
import com.veltavo.player.cast.utils.CastLoadInterruptResult
import com.veltavo.player.cast.utils.log.CLogger
import com.google.android.gms.cast.CastDevice

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class CastLoadInterruptHandlerImpl(
    private val castChannelHandler: CastChannelHandler
) : CastLoadInterruptHandler {
    /**
     * Interrupt messages are dropped with no reply when this is null or when it returns null
     * instead of a Single.
     */
    var loadInterruptCallback: ((CastContentMetadata) -> Single<CastLoadInterruptResult>?)? = null
    private val castChannelOnMessageListener = CastChannelOnMessageListenerImpl(castChannelHandler)

    init {
        castChannelHandler.addOnMessageListener(CUSTOM_MESSAGE_NAMESPACE, castChannelOnMessageListener)
    }

    inner class CastChannelOnMessageListenerImpl(private val castChannelHandler: CastChannelHandler) : CastChannelOnMessageListener {
        override fun onMessage(device: CastDevice?, message: CastChannelMessage) {
            // Blank payloads are skipped before decoding. Any exception thrown while decoding or
            // handling is caught and logged. Decoded messages whose type is not exactly
            // LOAD_INTERRUPT are ignored without a log line.
            if (message.message.isNotBlank()) {
                try {
                    val customMessageData = Json.decodeFromString<LoadInterruptCastMessage>(message.message)
                    if (customMessageData.type == "LOAD_INTERRUPT") {
                        CLogger.d("Custom message received = ${message.message}")
                        handleLoadInterruptMessage(customMessageData)
                    }
                } catch (e: Exception) {
                    CLogger.d("CastLoadInterruptHandlerImpl Exception while decoding received custom message = $e")
                }
            }
        }
    }

    /**
     * Either the data wrapper or its contentMetadata can be null. Each case ends the flow with a
     * log line before the callback is reached.
     */
    private fun handleLoadInterruptMessage(customLoadInterruptMessage: LoadInterruptCastMessage) {
        if (customLoadInterruptMessage is LoadInterruptCastMessage) {
            val loadInterruptedData = customLoadInterruptMessage.data
            if (loadInterruptedData == null) {
                CLogger.d("CastLoadInterruptHandlerImpl Load interrupt data is null")
                return
            }
            val loadInterruptContentCastData = loadInterruptedData.contentMetadata
            if (loadInterruptContentCastData == null) {
                CLogger.d("CastLoadInterruptHandlerImpl Load interrupt content data is null")
                return
            }
            handleLoadingCallback(loadInterruptContentCastData)
        }
    }

    private fun handleLoadingCallback(castData: CastContentMetadata) {
        // The result is observed on the Android main thread, so the reply is sent from there. Any
        // result other than CONTINUE_LOADING sends nothing.
        loadInterruptCallback?.let { loadCallback ->
            // send event about intercepting of current content
            loadCallback.invoke(castData)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ result ->
                    if (result == CastLoadInterruptResult.CONTINUE_LOADING) {
                        sendContinueLoadingMessage()
                    }
                }) { CLogger.d("CastLoadInterruptHandlerImpl load interrupt callback failed = $it") }
        }
    }

    /**
     * Default Json does not encode default values, so the null nested field is left out and the
     * output is {"type":"CONTINUE_LOADING"}.
     */
    private fun prepareContinueLoadingMessage(): String {
        val continueLoadingData = ContinueLoadingCastData("CONTINUE_LOADING")
        val jsonString = Json.encodeToString(continueLoadingData)

        return jsonString
    }

    private fun sendContinueLoadingMessage() {
        val continueMessage = prepareContinueLoadingMessage()
        val castChannelMessage = CastChannelMessage(
            namespace = CUSTOM_MESSAGE_NAMESPACE,
            message = continueMessage
        )
        castChannelHandler.sendMessage(castChannelMessage)
    }

    fun clear() {
        castChannelHandler.removeOnMessageListener(CUSTOM_MESSAGE_NAMESPACE, castChannelOnMessageListener)
    }

    fun initialize() {
        CastLoadInterruptHandlerImpl(castChannelHandler)
    }

    companion object {
        /**
         * Shared by the incoming listener registration and the outgoing reply, so both use one
         * channel.
         */
        private const val CUSTOM_MESSAGE_NAMESPACE = "urn:x-cast:beam"
    }
}
