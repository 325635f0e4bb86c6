/*
 * A foreground service that keeps the shared EqualizerSession open. onCreate starts the session,
 * remembers whether this call opened it, creates a low-importance channel and goes foreground with
 * an ongoing media-playback notification; onDestroy ends the session only if this service opened
 * it. START_STICKY asks the system to recreate the service after it is killed, which runs onCreate
 * again.
 */
package com.lorsaria.mybluetoothbattery.services

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import com.lorsaria.mybluetoothbattery.R
import equalizer.EqualizerSession

/**
 * Keeps the equalizer session open while the equalizer switch is on, so the levels stay applied
 * after EqualizerActivity closes.
 */
class EqualizerService : Service() {

    // True when this service opened the session. A session EqualizerActivity opened is left to the
    // activity, which still reads it after the switch is turned off.
    private var ownsSession = false

    override fun onCreate() {
        super.onCreate()
        // If the session is already open, startSession returns false, and the equalizer already in
        // use is kept with its levels.
        ownsSession = EqualizerSession.startSession()

        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(getString(R.string.equalizer_notification_channel))
                .build()
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setContentTitle(getString(R.string.equalizer_notification_title))
            .setOngoing(true)
            .build()
        // The media-playback type has to be one the manifest declares for this service, or the
        // system refuses to start it in the foreground.
        ServiceCompat.startForeground(
            this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        if (ownsSession) EqualizerSession.endSession()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val CHANNEL_ID = "EQUALIZER_NOTIFICATION"
        private const val NOTIFICATION_ID = 112
    }
}
