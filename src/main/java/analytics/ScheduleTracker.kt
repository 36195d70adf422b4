/*
 * Maps a shown card model to a SlotShown holding its id and live flag. It emits the result on one
 * shared subject that replays nothing.
 */
package analytics

import io.reactivex.subjects.PublishSubject
import model.VideoCardModel

/** Publishes each schedule slot shown (the item and whether it was live) to the app's analytics stream. */
class ScheduleTracker {

    data class SlotShown(val itemId: String, val isLive: Boolean)

    fun track(model: VideoCardModel) = events.onNext(SlotShown(model.getId(), model.isLive))

    companion object {
        val events: PublishSubject<SlotShown> = PublishSubject.create()
    }
}
