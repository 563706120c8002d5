package com.daltalin.app.core

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Keeps the app's process alive while work runs in the background: AppContext starts it when
 * the first holder retains it and stops it when the last one releases it.
 */
class AppService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * START_STICKY asks the system to start the service again after it kills the process.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY
}
