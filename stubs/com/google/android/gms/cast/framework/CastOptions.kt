// Stand-in for the Cast framework's CastOptions (play-services-cast-framework is not served): the
// receiver application id the sender casts to.
package com.google.android.gms.cast.framework

class CastOptions private constructor(val receiverApplicationId: String?) {
    class Builder {
        private var receiverApplicationId: String? = null

        fun setReceiverApplicationId(receiverApplicationId: String?) = apply {
            this.receiverApplicationId = receiverApplicationId
        }

        fun build() = CastOptions(receiverApplicationId)
    }
}
