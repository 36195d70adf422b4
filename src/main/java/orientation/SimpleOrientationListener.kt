/*
 * Turns OrientationEventListener callbacks into an Rx stream. Raw sensor degrees become
 * Orientation values pushed through a PublishSubject, so subscribers see only readings made after
 * they subscribe and while the listener is enabled.
 */
package orientation

import android.content.Context
import android.view.OrientationEventListener
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Reads the device's orientation sensor while enabled ([enable]/[disable] of
 * [OrientationEventListener]) and emits each reading on [orientationObservable]. A reading taken
 * while the device lies flat has no orientation and is not emitted. [configuration] says which
 * orientations the screen may take.
 */
class SimpleOrientationListener(
    context: Context,
    val configuration: Configuration
) : OrientationEventListener(context) {

    private val orientationSubject = PublishSubject.create<Orientation>()

    /**
     * hide() exposes the stream without letting callers push values into the subject.
     */
    val orientationObservable: Observable<Orientation> = orientationSubject.hide()

    override fun onOrientationChanged(orientation: Int) {
        if (orientation != ORIENTATION_UNKNOWN) {
            orientationSubject.onNext(Orientation(orientation))
        }
    }

    /** The device's rotation in degrees (0..359) from its natural, upright position. */
    data class Orientation(val degrees: Int) {
        /** Upright or upside down: within 45 degrees of 0 or of 180. */
        fun isPortrait(): Boolean {
            // Folding by 180 treats upside down the same as upright. 200 degrees folds to 20,
            // which is portrait; 90 and 270 both fold to 90, which is landscape; a value of 135 or
            // more is near 180 and counts as portrait.
            val fromUpright = degrees % 180
            return fromUpright < 45 || fromUpright >= 135
        }
    }

    data class Configuration(val mode: OrientationMode)

    companion object {
        /** HYBRID: the screen keeps its default orientation while portrait; ANY: it follows the device. */
        enum class OrientationMode { HYBRID, ANY }
    }
}
