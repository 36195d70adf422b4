package com.veltavo.player.utils.drm

import androidx.media3.common.C
import androidx.media3.common.DrmInitData
import androidx.media3.common.util.ParsableByteArray
import com.veltavo.player.utils.log.PlayerLogger
import java.util.UUID

/**
 * Collects the key IDs found in the version 1 PSSH atoms of DRM init data.
 */
internal object PsshKeyIdParser {

    fun extractKeyIds(drmInitData: DrmInitData): Set<UUID> {
        val mutableKeyIds = mutableSetOf<UUID>()
        // Only entries with data whose scheme matches C.WIDEVINE_UUID are parsed; a set keeps duplicate key
        // IDs across entries once.
        repeat(drmInitData.schemeDataCount) { schemaIndex ->
            val schemaData = drmInitData.get(schemaIndex)
            val data = schemaData.data
            if (data != null && schemaData.uuid == C.WIDEVINE_UUID) {
                parsePsshAtom(data, mutableKeyIds)
            }
        }
        return mutableKeyIds
    }

    /** Returns the version contained in a full atom header.  */
    fun getAtomVersion(fullAtomInt: Int): Int {
        // The version is the top byte of the full atom header; for 0x01000000 this gives 1, and
        // the mask keeps the result in 0 to 255.
        return fullAtomInt shr 24 and 0xFF
    }

    /** Parses the data inside a version 1 PSSH atom.  */
    fun parseV1KeyIds(v1PsshAtomData: ParsableByteArray, parsedKeyIds: MutableSet<UUID>) {
        val systemId = UUID(v1PsshAtomData.readLong(), v1PsshAtomData.readLong())
        if (systemId != C.WIDEVINE_UUID) {
            return
        }
        // Each key ID takes 16 bytes, read as two longs in big-endian order.
        val keyCount = v1PsshAtomData.readUnsignedIntToInt()
        repeat(keyCount) {
            val keyId = UUID(v1PsshAtomData.readLong(), v1PsshAtomData.readLong())
            parsedKeyIds.add(keyId)
        }
    }

    /** Parses PSSH atom data contained in the input array.  */
    fun parsePsshAtom(psshAtomData: ByteArray, parsedKeyIds: MutableSet<UUID>) {
        val psshAtom = ParsableByteArray(psshAtomData)
        // A PSSH atom needs at least 32 bytes before any key data, so shorter input is dropped
        // without reading.
        if (psshAtom.limit() < 32) {
            PlayerLogger.debug("Skipping PSSH atom -- not enough data to be a PSSH atom.")
            return
        }
        psshAtom.setPosition(0)
        // The first int must equal the remaining byte count plus the 4 bytes it occupies; any
        // other size means truncated or padded data.
        if (psshAtom.readInt() != psshAtom.bytesLeft() + 4) {
            PlayerLogger.debug("Skipping PSSH atom -- not enough bytes to parse atom size.")
            return
        } else if (psshAtom.readInt() != 1886614376) { // 'pssh' atom type
            PlayerLogger.debug("Skipping PSSH atom -- Atom type is not PSSH")
            return
        }

        // Reads the next int after the type, so this check depends on the size and type reads
        // above happening first.
        val atomVersion = getAtomVersion(psshAtom.readInt())
        if (atomVersion == 1) {
            parseV1KeyIds(psshAtom, parsedKeyIds)
        }
    }
}
