/*
 * Builds its own TextRenderer in the public constructor and delegates every Renderer method to it.
 * Only render is overridden, and it just forwards, so a subclass's super.render call still reaches
 * the wrapped renderer.
 */
package com.veltavo.player.exoplayer.textrenderer

import android.os.Looper
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.text.SubtitleDecoderFactory
import androidx.media3.exoplayer.text.TextOutput
import androidx.media3.exoplayer.text.TextRenderer

/**
 * A text renderer that subclasses can extend: media3's [TextRenderer] is final, so this one hands
 * every renderer call to a [TextRenderer] and leaves [render] open for wrapping.
 */
open class CustomTextRenderer private constructor(
    private val textRenderer: TextRenderer
) : Renderer by textRenderer {

    /**
     * When no decoder factory is passed, media3's default subtitle decoder factory is used.
     */
    constructor(
        output: TextOutput,
        outputLooper: Looper?,
        decoderFactory: SubtitleDecoderFactory = SubtitleDecoderFactory.DEFAULT
    ) : this(TextRenderer(output, outputLooper, decoderFactory))

    override fun render(positionUs: Long, elapsedRealtimeUs: Long) {
        textRenderer.render(positionUs, elapsedRealtimeUs)
    }
}
