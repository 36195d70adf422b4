package auth

/** What the web auth screen is opened for: the TV provider sign-in, or the EU portability check. */
enum class WebAuthMode { WebLogin, Portability }
