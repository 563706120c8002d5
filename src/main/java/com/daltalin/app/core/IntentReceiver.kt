package com.daltalin.app.core

import android.content.Intent

/**
 * Handles intents sent to the app. Which intents reach [receive] is said by the
 * [unnamed.ReceiverFilter] on the implementing method; it returns true when it handled the
 * intent.
 */
interface IntentReceiver {
    /**
     * Returning false lets the next matching receiver try the intent.
     */
    fun receive(intent: Intent): Boolean
}
