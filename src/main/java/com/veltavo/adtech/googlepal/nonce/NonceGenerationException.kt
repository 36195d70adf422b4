package com.veltavo.adtech.googlepal.nonce

/**
 * PAL could not load a nonce; [cause] is the PAL SDK's own exception.
 */
class NonceGenerationException(
    cause: Exception,
) : Exception("PAL nonce generation failed: ${cause.message}", cause)
