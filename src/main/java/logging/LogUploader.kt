/*
 * Builds a JSON body from the session's device id and Logger's recent lines, then posts it through
 * the SDK's api, with all of this wrapped in a Completable.
 */
package logging

import com.veltavo.luna.LunaSDK
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Sends the app's kept log lines to the backend's "logs" route, for the session's device. */
class LogUploader(private val lunaSdk: LunaSDK) {

    fun upload(): Completable = Completable.fromAction {
        val body = buildJsonObject {
            // With no session the action throws, so the Completable ends in error and nothing is
            // posted.
            put("deviceId", lunaSdk.session?.deviceId ?: throw IllegalStateException("No session to send the log for"))
            put("lines", JsonArray(Logger.recentLines().map(::JsonPrimitive)))
        }
        // The snapshot of lines is taken when the Completable runs, not when upload is called.
        lunaSdk.getApi().post("logs", body)
    }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}
