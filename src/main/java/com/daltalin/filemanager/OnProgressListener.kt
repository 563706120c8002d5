package com.daltalin.filemanager

/**
 * Receives progress as a count of bytes done since the last call.
 */
fun interface OnProgressListener {
    /**
     * Called with the bytes done since the previous call, not a running total.
     */
    fun onProgress(bytes: Long)
}
