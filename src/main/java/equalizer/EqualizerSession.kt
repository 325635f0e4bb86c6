/*
 * Tracks in active whether the shared equalizer is open. startSession builds and publishes one
 * only when none is open, and endSession releases it only when one is. The Boolean result lets a
 * caller end only a session it opened itself.
 */
package equalizer

import android.media.audiofx.Equalizer

/**
 * One equalizer on the global output mix, shared by EqualizerActivity and EqualizerService.
 * Starting an open session again keeps the equalizer already in use.
 */
object EqualizerSession {

    private var active = false

    /**
     * Creates the equalizer on the global output mix (priority 0, audio session 0), enables it and
     * hands it to EqualizerHelper. Returns true when this call opened the session.
     */
    fun startSession(): Boolean {
        if (active) return false
        val equalizer = Equalizer(0, 0)
        equalizer.enabled = true
        EqualizerHelper.equalizer = equalizer
        active = true
        return true
    }

    /** Releases the equalizer; a later startSession creates a new one. */
    fun endSession() {
        if (!active) return
        active = false
        EqualizerHelper.equalizer.release()
    }
}
