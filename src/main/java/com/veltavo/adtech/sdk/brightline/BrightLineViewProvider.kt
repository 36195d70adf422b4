/*
 * Hands out a view only through a weak reference, which may clear.
 */
package com.veltavo.adtech.sdk.brightline

import android.view.ViewGroup
import java.lang.ref.WeakReference

interface BrightLineViewProvider {
    val view: WeakReference<ViewGroup>
}
