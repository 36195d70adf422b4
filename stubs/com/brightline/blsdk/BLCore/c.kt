// Stand-in for the BrightLine SDK's (com.brightline.blsdk, not served) listener interface, under the
// shortened names its callers use: the callbacks the SDK makes to the app that hosts its creatives.
package com.brightline.blsdk.BLCore

interface c {
    /** The creative is done and the app may return to its own ad display. */
    fun a()

    /** The viewer converted in the creative (e.g. "blConversionEmail..."). */
    fun b(conversion: String?)

    /** The creative finished playing. */
    fun c()

    /** The SDK failed. */
    fun f(libVersion: String?, message: String?)

    fun h()

    fun i(libVersion: String?)

    fun j()

    /** The SDK's manifest could not be had. */
    fun k()

    fun l()

    /** An error in the creative. */
    fun m(error: String?)

    /** No creative could be loaded from the definition. */
    fun n()

    /** The viewer opened the creative. */
    fun o()

    /** The creative's view wants the input focus. */
    fun p()

    fun q()

    /** The creative was closed. */
    fun r()

    fun s()

    fun t()
}
