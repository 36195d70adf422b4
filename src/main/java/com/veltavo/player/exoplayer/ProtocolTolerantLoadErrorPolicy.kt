package com.veltavo.player.exoplayer

import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import com.veltavo.player.featureconfig.FeatureConfigProvider
import java.io.EOFException
import java.io.IOException
import java.net.ProtocolException

@UnstableApi
class ProtocolTolerantLoadErrorPolicy : DefaultLoadErrorHandlingPolicy() {
    override fun isEligibleForFallback(exception: IOException): Boolean {
        // When the feature flag is enabled, EOF and protocol errors are treated as eligible for fallback.
        return when {
            (FeatureConfigProvider.isMediaSegmentRetryEnabled() &&
                (
                    exception is EOFException ||
                        exception.cause is ProtocolException
                    )
                ) -> true
            // All other cases
            else -> super.isEligibleForFallback(exception)
        }
    }
}
