package com.veltavo.adtech.googlepal.nonce.services

interface NonceGenerator {
    /**
     * Passing null removes any PPID previously set.
     */
    fun setPpid(ppid: String?)

    /**
     * Resets by clearing the PPID; generators with more state must override this.
     */
    fun clear() {
        setPpid(null)
    }

    /***
     * Generates a nonce.
     * Before generating a nonce, make sure to set the PPID if available.
     *
     * @return generated nonce
     */
    val nonce: String
}
