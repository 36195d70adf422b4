/*
 * Wraps the subtitle renderer so that an exception thrown while rendering text is caught and never
 * reaches the player loop. Each caught exception is compared by class with the one caught before
 * it. Only a change of class is logged and published to the event listener as an error event with
 * internal-retry info. A successful render never clears the stored exception.
 */
package com.veltavo.player.exoplayer

import android.os.Looper
import androidx.media3.exoplayer.text.SubtitleDecoderFactory
import androidx.media3.exoplayer.text.TextOutput
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.ErrorRetryInfo
import com.veltavo.player.common.models.ErrorRetryType
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.exoplayer.textrenderer.CustomTextRenderer
import com.veltavo.player.utils.log.PlayerLogger
import com.veltavo.player.utils.TaskRunner

internal class ErrorReportingTextRenderer(
    output: TextOutput,
    outputLooper: Looper?,
    decoderFactory: SubtitleDecoderFactory = SubtitleDecoderFactory.DEFAULT,
    private val eventPublisher: PlayerEventListener
) : CustomTextRenderer(output, outputLooper, decoderFactory) {

    // filtering out repeat renderer exceptions
    private var lastRenderException: Exception? = null

    override fun render(positionUs: Long, elapsedRealtimeUs: Long) {
        try {
            super.render(positionUs, elapsedRealtimeUs)
        } catch (exception: Exception) {
            // True when nothing was caught before or the class differs. For example,
            // IllegalStateException, then IllegalStateException again, then IOException reports
            // the first and third only.
            val isNewExceptionType = lastRenderException?.let {
                it::class.java != exception::class.java
            } ?: true

            lastRenderException = exception

            if (isNewExceptionType) {
                val tag = ErrorReportingTextRenderer::class.java.simpleName
                PlayerLogger.debugWithTag(tag, "Exception rendering text: $exception")

                // The event is dispatched through TaskRunner, so listeners do not run inside the
                // render call.
                TaskRunner.execute {
                    eventPublisher.onEvent(
                        PlayerEvent.ErrorEvent(
                            20011,
                            exception,
                            retryInfo = ErrorRetryInfo(retryType = ErrorRetryType.INTERNAL_RETRY)
                        )
                    )
                }

                // Render exceptions are not rethrown; they are published to the event listener instead.
            }
        }
    }
}
