/*
 * Holds a screen's load timing: setupScreen must be called to stamp the start on the timer. The
 * content load time stays zero until updateContentLoadTime sets it, and it is reported with the
 * class's simple name.
 */
package com.veltavo.tve.presentation.activities

import com.veltavo.android.events.utils.ScreenLoadTimer
import com.veltavo.tve.presentation.ScreenTrackingInfo

/** A screen whose load is timed: from [setupScreen] to its content, and the content's paint. */
abstract class BaseTimedActivity : BaseActivity() {

    private val screenLoadTimer = ScreenLoadTimer()
    private var contentLoadTime: Long = 0

    fun getScreenLoadTimer(): ScreenLoadTimer = screenLoadTimer

    /** Starts the screen's timing. */
    fun setupScreen() {
        screenLoadTimer.setScreenStartTimestamp()
    }

    fun updateContentLoadTime(time: Long) {
        contentLoadTime = time
    }

    fun getScreenTrackingInfo() = ScreenTrackingInfo(javaClass.simpleName, contentLoadTime)
}
