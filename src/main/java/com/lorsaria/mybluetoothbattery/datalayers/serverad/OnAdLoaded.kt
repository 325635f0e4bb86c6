/*
 * A single-method callback that carries one Boolean, isLoad, to its implementer.
 */
package com.lorsaria.mybluetoothbattery.datalayers.serverad

/**
 * Told by the ad service when its ads have been loaded for the screen.
 */
interface OnAdLoaded {
    fun adLoad(isLoad: Boolean)
}
