/*
 * A closed set of three providers, so a when over one can cover every case without an else branch.
 */
package com.veltavo.adtech.core.models

/**
 * The server-side ad insertion service that stitched the stream.
 */
enum class SsaiProvider {
    GPS,
    BOLT,
    WISTERIA,
}
