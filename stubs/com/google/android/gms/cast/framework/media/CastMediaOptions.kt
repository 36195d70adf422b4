// Stand-in for the Cast framework's CastMediaOptions (play-services-cast-framework is not served):
// the media options of the cast options, here the app's expanded controls that the framework opens.
package com.google.android.gms.cast.framework.media

class CastMediaOptions private constructor(val expandedControllerActivityClassName: String?) {
    class Builder {
        private var expandedControllerActivityClassName: String? = null

        fun setExpandedControllerActivityClassName(className: String?) = apply {
            this.expandedControllerActivityClassName = className
        }

        fun build() = CastMediaOptions(expandedControllerActivityClassName)
    }
}
