/*
 * The integrator implements this; segments() returns the cohort ids or null.
 */
package com.veltavo.adtech.permutive

/**
 * The audience segments (Permutive cohorts) of the user, when the integrator has them; the
 * playback requests send them as a comma-separated list.
 */
interface PermutiveSegmentsProvider {
    fun segments(): List<Int>?
}
