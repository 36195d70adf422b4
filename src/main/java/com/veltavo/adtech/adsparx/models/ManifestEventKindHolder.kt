/*
 * Nests the start, progress and end kinds that manifest break announcements use.
 */
package com.veltavo.adtech.adsparx.models

/**
 * Holds the kinds of break announcement a live stream's manifest carries.
 */
object ManifestEventKindHolder {
    enum class ManifestEventKind { START, PROGRESS, END }
}
