package com.daltalin.app.core

import android.content.Intent
import android.net.Uri
import unnamed.ReceiverFilter
import java.io.File

/**
 * Hands intents to the registered receivers (services and windows). A receiver gets the intents
 * that the [ReceiverFilter] on its `receive` method admits, or every intent when it has none; the
 * first receiver that returns true has handled it.
 */
class IntentManager(private val appContext: AppContext) {

    private val receivers = ArrayList<IntentReceiver>()

    init {
        appContext.intentManager = this
    }

    fun register(receiver: IntentReceiver) {
        // A receiver is kept once, however often it registers.
        if (receiver !in receivers) receivers.add(receiver)
    }

    fun unregister(receiver: IntentReceiver) {
        receivers.remove(receiver)
    }

    fun findReceiver(intent: Intent): IntentReceiver? = receivers.firstOrNull { accepts(it, intent) }

    fun findReceiver(action: String, data: Uri): IntentReceiver? = findReceiver(Intent(action, data))

    fun findReceiver(action: String, data: File): IntentReceiver? = findReceiver(action, Uri.fromFile(data))

    /** Gives the intent to the matching receivers in turn; the launcher's MAIN intent is ignored. */
    fun handle(intent: Intent): Boolean {
        if (intent.action == null || intent.action == Intent.ACTION_MAIN) return false
        // A copy is walked, so a receiver may register or unregister receivers while it handles
        // the intent.
        for (receiver in ArrayList(receivers)) {
            if (accepts(receiver, intent) && receiver.receive(intent)) return true
        }
        return false
    }

    /**
     * Hands the intent to this app's receivers first, then, when [external], to another app's
     * activity. Returns what took it, or null when nothing can.
     */
    fun resolveActivity(intent: Intent, external: Boolean): Any? {
        if (handle(intent)) return findReceiver(intent)
        if (!external) return null
        // The result is the matching activity's component, or null. startActivity is only called
        // once an activity is known to take the intent.
        val activity = intent.resolveActivity(appContext.packageManager) ?: return null
        appContext.startActivity(intent)
        return activity
    }

    private fun accepts(receiver: IntentReceiver, intent: Intent): Boolean {
        // The filter is read by reflection from the receiver's own public receive method. A
        // receiver without the annotation accepts every intent.
        val filter = receiver.javaClass.getMethod("receive", Intent::class.java)
            .getAnnotation(ReceiverFilter::class.java) ?: return true
        if (intent.action !in filter.action) return false
        val data = intent.data
        // An empty scheme or path in the filter matches anything. A set one also turns away
        // intents that carry no data.
        if (filter.scheme.isNotEmpty() && data?.scheme != filter.scheme) return false
        if (filter.path.isNotEmpty()) {
            val path = data?.path ?: return false
            // The pattern must match the whole path, not just a part of it.
            if (!Regex(filter.path).matches(path)) return false
        }
        return true
    }
}
