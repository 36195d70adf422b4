/*
 * On each portability event, sets the activity's result and finishes it; a failure also shows a
 * long toast first.
 */
package events

import android.app.Activity
import android.widget.Toast
import androidx.lifecycle.Observer
import com.veltavo.dlfgo.R
import model.PortabilityEvent

/**
 * Ends the portability launcher with the check's outcome: OK when the user may watch here;
 * otherwise canceled, with a toast when the check said no.
 */
class EUPortabilityLauncherEventListener(private val activity: Activity) : Observer<PortabilityEvent> {

    override fun onChanged(value: PortabilityEvent) {
        when (value) {
            PortabilityEvent.Succeeded -> activity.setResult(Activity.RESULT_OK)
            PortabilityEvent.Failed -> {
                Toast.makeText(activity, R.string.portability_not_available, Toast.LENGTH_LONG).show()
                activity.setResult(Activity.RESULT_CANCELED)
            }
            PortabilityEvent.Canceled -> activity.setResult(Activity.RESULT_CANCELED)
        }
        // finish runs for every event, so the activity ends on the first event it observes.
        activity.finish()
    }
}
