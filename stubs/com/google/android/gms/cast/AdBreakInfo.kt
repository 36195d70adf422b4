// Stand-in for the Cast SDK's AdBreakInfo (play-services-cast is not served): an ad break of the
// media loaded on the receiver, with its position and duration in milliseconds.
package com.google.android.gms.cast

class AdBreakInfo(val id: String, val playbackPositionInMs: Long, val durationInMs: Long)
