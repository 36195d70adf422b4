// Stand-in for the Cast framework's media notification (play-services-cast-framework is not served):
// while the receiver of a session has media loaded, a notification shows its title and the device;
// a tap on it opens the expanded controls named in the cast options' media options, as the
// framework's notification does. It is removed when the session ends.
package com.google.android.gms.cast.framework.media

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession

internal class MediaNotification(private val castContext: CastContext) {
    private val manager get() = castContext.context.getSystemService(NotificationManager::class.java)

    fun show(session: CastSession) {
        val context = castContext.context
        manager.createNotificationChannel(NotificationChannel(CHANNEL, "Cast", NotificationManager.IMPORTANCE_LOW))
        val tap = castContext.castOptions.castMediaOptions?.expandedControllerActivityClassName?.let {
            val intent = Intent().setClassName(context, it).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }
        // Only a title, text and tap action, whereas the framework's default cast notification
        // also carries playback and stop-casting buttons.
        val notification = android.app.Notification.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(session.remoteMediaClient.mediaInfo?.metadata?.getString(MediaMetadata.KEY_TITLE))
            .setContentText("Casting to ${session.castDevice.friendlyName}")
            .setContentIntent(tap)
            .build()
        manager.notify(ID, notification)
    }

    fun hide() = manager.cancel(ID)

    private companion object {
        const val CHANNEL = "cast_media"
        const val ID = 1
    }
}
