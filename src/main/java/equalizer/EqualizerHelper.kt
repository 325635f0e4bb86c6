/*
 * A process-wide holder. Reading equalizer before any startSession throws
 * UninitializedPropertyAccessException.
 */
package equalizer

import android.media.audiofx.Equalizer

/**
 * Holds the equalizer the screens read and change. EqualizerSession.startSession sets it, so it
 * must run before the first read.
 */
object EqualizerHelper {
    lateinit var equalizer: Equalizer
}
