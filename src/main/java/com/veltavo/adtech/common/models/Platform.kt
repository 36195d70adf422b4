/*
 * Models client platforms as a sealed hierarchy: an Android class keyed by form factor and three
 * singleton objects with fixed names and form factors. lowerCaseName defaults to the lowercased
 * name, but Android returns its path instead.
 */
package com.veltavo.adtech.common.models

sealed class Platform {

    abstract val name: String
    abstract val formFactor: FormFactor

    open val lowerCaseName: String
        get() = name.lowercase()

    /**
     * Equality, hashCode and copy use formFactor alone, since name and path are body properties
     * outside the constructor.
     */
    data class AndroidPlatform(override val formFactor: FormFactor) : Platform() {
        override val name: String = "ANDROID"
        val path: String = "android/${formFactor.value}"

        // Gives "android/" followed by the form factor's value rather than a lowercased name.
        override val lowerCaseName: String
            get() = path

        override fun toString(): String = "Android(formFactor=$formFactor)"
    }

    object AndroidTvPlatform : Platform() {
        val NAME: String = "ANDROIDTV"
        val FORM_FACTOR = FormFactor.CONNECTED_TV

        override val name: String
            get() = NAME

        override val formFactor: FormFactor
            get() = FORM_FACTOR

        override fun toString(): String = "AndroidTv"

        /**
         * Matches by type, so every instance of this class compares equal; the constant hashCode
         * keeps equal values hashing alike.
         */
        override fun equals(other: Any?): Boolean = other is AndroidTvPlatform

        override fun hashCode(): Int = -1590825666
    }

    object FireTvPlatform : Platform() {
        val NAME: String = "FIRETV"
        val FORM_FACTOR = FormFactor.CONNECTED_TV

        override val name: String
            get() = NAME

        override val formFactor: FormFactor
            get() = FORM_FACTOR

        override fun toString(): String = "FireTv"

        override fun equals(other: Any?): Boolean = other is FireTvPlatform

        override fun hashCode(): Int = -3273077
    }

    object FireTabletPlatform : Platform() {
        val NAME: String = "FIRETABLET"
        val FORM_FACTOR = FormFactor.TABLET

        override val name: String
            get() = NAME

        override val formFactor: FormFactor
            get() = FORM_FACTOR

        override fun toString(): String = "FireTablet"

        override fun equals(other: Any?): Boolean = other is FireTabletPlatform

        override fun hashCode(): Int = 885264879
    }
}
