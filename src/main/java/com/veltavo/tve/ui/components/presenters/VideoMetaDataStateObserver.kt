/*
 * Holds the schedule grids' picked date as LiveData.
 */
package com.veltavo.tve.ui.components.presenters

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.Date

/** The date picked for the schedule grids, shared by all of them; null when none is picked. */
class VideoMetaDataStateObserver {

    private val selectedDate = MutableLiveData<Date?>()

    val selectedDateData: LiveData<Date?>
        get() = selectedDate

    fun selectDate(date: Date?) {
        // setValue must run on the main thread; null clears the pick.
        selectedDate.value = date
    }
}
