/*
 * Single-method callback; PairedDeviceActivity answers it by setting up its ads again.
 */
package interfaces

/**
 * Told when ad loading for a screen has finished, whatever its outcome.
 */
interface AdCompleteListener {
    fun onComplete()
}
