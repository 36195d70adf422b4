// Stands in for PAL's consent settings (play-services-pal, not served; the shortened builder
// name its callers use): whether PAL may keep identifiers in storage.
package com.google.ads.interactivemedia.pal

class ConsentSettings private constructor(val allowStorage: Boolean) {
    class Builder {
        private var allowStorage = false

        /** Whether PAL may use storage. */
        fun a(allowStorage: Boolean): Builder = apply { this.allowStorage = allowStorage }

        fun build(): ConsentSettings = ConsentSettings(allowStorage)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
