// Stand-in for the phone's audio effect and equalizer hardware, which Robolectric (the app's host
// here) does not emulate: Robolectric shadows, registered for every run in robolectric.properties.
package shadows

import android.media.audiofx.AudioEffect
import android.media.audiofx.Equalizer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioEffect
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Optional

/** The device's audio effects hold control (Robolectric's answer no by default). */
@Implements(AudioEffect::class)
open class DeviceAudioEffect : ShadowAudioEffect() {
    @Implementation
    protected fun native_hasControl(): Boolean = true
}

/**
 * The device's equalizer: five bands of -1500..1500 mB, levels stored per band (by the base
 * shadow's parameter store, starting at 0), and preset 1 flat.
 */
@Implements(Equalizer::class)
class DeviceEqualizer : DeviceAudioEffect() {
    @RealObject
    private lateinit var equalizer: Equalizer

    override fun getDefaultParameter(parameter: ByteBuffer): Optional<ByteBuffer> {
        // Fixed values; the real Equalizer reads these from the device's effect engine.
        val values = when (parameter.order(ByteOrder.nativeOrder()).getInt(0)) {
            Equalizer.PARAM_NUM_BANDS -> shortArrayOf(5)
            Equalizer.PARAM_LEVEL_RANGE -> shortArrayOf(-1500, 1500)
            Equalizer.PARAM_BAND_LEVEL, Equalizer.PARAM_GET_NUM_OF_PRESETS -> shortArrayOf(0)
            else -> return Optional.empty()
        }
        val bytes = ByteBuffer.allocate(2 * values.size).order(ByteOrder.nativeOrder())
        values.forEach { bytes.putShort(it) }
        return Optional.of(ByteBuffer.wrap(bytes.array()))
    }

    /**
     * Ignores the preset and flattens all bands, unlike the real Equalizer, which applies that
     * preset's levels.
     */
    @Implementation
    protected fun usePreset(preset: Short) {
        for (band in 0 until 5) equalizer.setBandLevel(band.toShort(), 0)
    }
}
