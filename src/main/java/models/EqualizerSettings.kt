/*
 * Plain mutable holder whose band array is fixed at five entries, so only indices 0 to 4 are
 * valid.
 */
package models

/**
 * The five band levels last set on the equalizer, and its preset status.
 */
class EqualizerSettings {
    val bands = IntArray(5)
    var status: Int = 0
}
