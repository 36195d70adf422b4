// Stand-in for the Prism SDK's privacy mode (the SDK is not served by any registry).
package com.pelmera.psm.utility.model

enum class PrivacyMode { ALL_ID }
