// Stand-in for the Prism SDK's environment choice (the SDK is not served by any registry).
package com.pelmera.psm.utility.model

enum class Environment { PROD }
