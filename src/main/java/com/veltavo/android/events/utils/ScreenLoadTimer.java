/*
 * Measures durations on the elapsed-realtime clock, which keeps counting through deep sleep and
 * ignores wall-clock changes. The screen start is set at construction and again by
 * setScreenStartTimestamp, which also clears the paint mark, so a paint time never spans two
 * screens.
 */
package com.veltavo.android.events.utils;

import android.os.SystemClock;

/**
 * Times a screen: from its start to its content being loaded, and from the start of painting the
 * content to now.
 */
public class ScreenLoadTimer {
    private long screenStartTimestamp = SystemClock.elapsedRealtime();
    /**
     * -1 marks that painting has not started; getScreenPaintTime reads it as 0.
     */
    private long screenPaintStartTimestamp = -1;

    /** Starts the screen's timing again from now. */
    public void setScreenStartTimestamp() {
        screenStartTimestamp = SystemClock.elapsedRealtime();
        screenPaintStartTimestamp = -1;
    }

    public void setScreenPaintStartTimestamp() {
        screenPaintStartTimestamp = SystemClock.elapsedRealtime();
    }

    /** Milliseconds from the screen's start to now. */
    public long getContentLoadTime() {
        return SystemClock.elapsedRealtime() - screenStartTimestamp;
    }

    /** Milliseconds from the paint's start to now; 0 when painting has not started. */
    public long getScreenPaintTime() {
        return screenPaintStartTimestamp < 0 ? 0 : SystemClock.elapsedRealtime() - screenPaintStartTimestamp;
    }
}
