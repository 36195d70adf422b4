package com.veltavo.adtech.eventstreams.attributes

import com.veltavo.adtech.common.Duration

/**
 * Definition of Break-related attributes used to describe
 * a Stream break.
 */
interface BreakAttributes {
    /**
     * Index of the current Break.
     */
    val breakIndex: Int

    /**
     * Duration of the current Break.
     */
    val breakTimer: Duration

    /**
     * Comma-separated creative names of the ads in the current Break.
     */
    val breakAdIds: String

    /**
     * Number of ads in the current break.
     */
    val adCount: Int

    /**
     * The type name of the current break.
     */
    val breakType: String
}
