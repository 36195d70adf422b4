package com.veltavo.player.utils.drm

import androidx.media3.common.m
import androidx.media3.common.u
import androidx.media3.common.util.e0
import com.veltavo.player.utils.log.PlayerLogger
import java.util.UUID

/**
 * Collects the key IDs found in the version 1 PSSH atoms of DRM init data.
 */
internal object PsshKeyIdParser {

    fun extractKeyIds(drmInitData: u): Set<UUID> {
        val mutableKeyIds = mutableSetOf<UUID>()
        // Only entries with data whose scheme matches m.b are parsed; a set keeps duplicate key
        // IDs across entries once.
        repeat(drmInitData.d) { schemaIndex ->
            val schemaData = drmInitData.e(schemaIndex)
            val data = schemaData.e
            if (data != null && schemaData.b == m.b) {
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
    fun parseV1KeyIds(v1PsshAtomData: e0, parsedKeyIds: MutableSet<UUID>) {
        val systemId = UUID(v1PsshAtomData.A(), v1PsshAtomData.A())
        if (systemId != m.b) {
            return
        }
        // Each key ID takes 16 bytes, read as two longs in big-endian order.
        val keyCount = v1PsshAtomData.L()
        repeat(keyCount) {
            val keyId = UUID(v1PsshAtomData.A(), v1PsshAtomData.A())
            parsedKeyIds.add(keyId)
        }
    }

    /** Parses PSSH atom data contained in the input array.  */
    fun parsePsshAtom(psshAtomData: ByteArray, parsedKeyIds: MutableSet<UUID>) {
        val psshAtom = e0(psshAtomData)
        // A PSSH atom needs at least 32 bytes before any key data, so shorter input is dropped
        // without reading.
        if (psshAtom.g() < 32) {
            PlayerLogger.debug("Skipping PSSH atom -- not enough data to be a PSSH atom.")
            return
        }
        psshAtom.U(0)
        // The first int must equal the remaining byte count plus the 4 bytes it occupies; any
        // other size means truncated or padded data.
        if (psshAtom.q() != psshAtom.a() + 4) {
            PlayerLogger.debug("Skipping PSSH atom -- not enough bytes to parse atom size.")
            return
        } else if (psshAtom.q() != 1886614376) { // 'pssh' atom type
            PlayerLogger.debug("Skipping PSSH atom -- Atom type is not PSSH")
            return
        }

        // Reads the next int after the type, so this check depends on the size and type reads
        // above happening first.
        val atomVersion = getAtomVersion(psshAtom.q())
        if (atomVersion == 1) {
            parseV1KeyIds(psshAtom, parsedKeyIds)
        }
    }
}
