/*
 * Exposes the last dispatched PortabilityEvent as read-only LiveData. dispatch sets the value
 * directly, so it must be called on the main thread.
 */
package auth

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import model.PortabilityEvent

/** The EU portability check's outcome, for its launcher screen. */
class PortabilityViewModel : ViewModel() {

    private val eventData = MutableLiveData<PortabilityEvent>()
    val events: LiveData<PortabilityEvent>
        get() = eventData

    fun dispatch(event: PortabilityEvent) {
        eventData.value = event
    }
}
