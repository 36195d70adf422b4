// Stand-in for Play services' WebImage (play-services-base does not carry it in the served form the
// cast code needs): an image URL with its width and height.
package com.google.android.gms.common.images

import android.net.Uri

class WebImage(val url: Uri, val width: Int, val height: Int)
