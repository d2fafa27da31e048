package com.dallalor.zenratia.net

/**
 * What safeLaunch runs: the block, and onError for what it throws.
 */
class CoroutineCallback {
    var block: suspend () -> Unit = {}

    var onError: (Throwable) -> Unit = {}

    @JvmName("block")
    fun setBlock(block: suspend () -> Unit) {
        this.block = block
    }

    @JvmName("onError")
    fun setOnError(onError: (Throwable) -> Unit) {
        this.onError = onError
    }
}
