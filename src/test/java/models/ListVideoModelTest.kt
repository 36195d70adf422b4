/*
 * Checks how ListVideoModel.from derives live state, progress and the new flag from an item's air
 * date and duration, measured against a fixed now.
 */
package models

import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.ItemType
import com.veltavo.luna.data.models.Video
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Date

class ListVideoModelTest {

    private val hour = 3_600_000L
    private val day = 24 * hour

    /**
     * The duration is in seconds, while hour and day are milliseconds for Date.
     */
    private fun item(airDate: Date?, duration: Long? = 3600) =
        CollectionItem("v", ItemType.Episode, "Title", Video("v", "Title", durationSeconds = duration, airDate = airDate))

    @Test
    fun aSlotOnNowIsLiveWithItsProgressAndNotNew() {
        val now = Date(100 * day)
        // Aired 15 minutes ago with a 3600 s duration: 900 of 3600 seconds gives 25 percent
        // progress.
        val model = ListVideoModel.from(item(Date(now.time - hour / 4)), now)
        assertTrue(model.isLive)
        assertEquals(25, model.progress)
        assertFalse(model.isNew)
    }

    @Test
    fun aVideoIsNewForSevenDaysAfterItAiredAndNeverBefore() {
        val now = Date(100 * day)
        assertTrue(ListVideoModel.from(item(Date(now.time - 7 * day)), now).isNew)
        // One millisecond past seven days is no longer new, so the end of the window is inclusive.
        assertFalse(ListVideoModel.from(item(Date(now.time - 7 * day - 1)), now).isNew)
        assertFalse(ListVideoModel.from(item(Date(now.time + day)), now).isNew)
        assertFalse(ListVideoModel.from(item(null), now).isNew)
        // past, not live: no progress is made up for it
        assertEquals(0, ListVideoModel.from(item(Date(now.time - 2 * day)), now).progress)
    }
}
