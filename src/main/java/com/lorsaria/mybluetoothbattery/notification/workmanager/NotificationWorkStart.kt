/*
 * A WorkManager worker that calls showNotification with the scheduled_notification string,
 * NOTIFICATION_ID, the app name as title, a fixed message and the splash intent, then reports
 * success.
 */
package com.lorsaria.mybluetoothbattery.notification.workmanager

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.common.createSplashIntent
import app.common.showNotification
import com.lorsaria.mybluetoothbattery.R

/**
 * Posts the scheduled reminder; a tap on it opens SplashActivity.
 */
class NotificationWorkStart(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        applicationContext.showNotification(
            "scheduled_notification",
            NOTIFICATION_ID,
            applicationContext.getString(R.string.app_name),
            applicationContext.getString(R.string.scheduled_notification_message),
            applicationContext.createSplashIntent()
        )
        // Result.retry is never returned, so a run that reaches this line is never retried.
        return Result.success()
    }

    companion object {
        const val NOTIFICATION_ID = 222
    }
}
