// Stand-in for the Cast framework's CastOptions (play-services-cast-framework is not served): the
// receiver application id the sender casts to and its media options.
package com.google.android.gms.cast.framework

import com.google.android.gms.cast.framework.media.CastMediaOptions

class CastOptions private constructor(val receiverApplicationId: String?, val castMediaOptions: CastMediaOptions?) {
    class Builder {
        private var receiverApplicationId: String? = null
        private var castMediaOptions: CastMediaOptions? = null

        fun setReceiverApplicationId(receiverApplicationId: String?) = apply {
            this.receiverApplicationId = receiverApplicationId
        }

        fun setCastMediaOptions(castMediaOptions: CastMediaOptions?) = apply {
            this.castMediaOptions = castMediaOptions
        }

        fun build() = CastOptions(receiverApplicationId, castMediaOptions)
    }
}
