/*
 * Logs each resume with the time since the fragment object was built, not since it was last shown.
 * Built at 1000 ms and resumed at 1350, it reports 350; a later resume at 9000 reports 8000.
 */
package com.veltavo.tve.presentation.fragments

import androidx.fragment.app.Fragment
import com.veltavo.tve.presentation.ScreenTrackingInfo
import logging.Logger

/** A fragment whose showing is reported: each time it resumes, with how long it took to come up. */
abstract class TrackedFragment : Fragment() {

    private val createdAt = System.currentTimeMillis()

    override fun onResume() {
        super.onResume()
        val info = ScreenTrackingInfo(javaClass.simpleName, System.currentTimeMillis() - createdAt)
        Logger.debug("screen %s shown after %d ms", info.screenName, info.contentLoadTime)
    }
}
