/*
 * Picks the earbuds and other audio devices out of Bluetooth devices; an unknown name or class
 * matches nothing, since ?. yields null and null == true is false.
 */
package app.power

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice

/**
 * Tells the earbuds and other headsets apart from the rest of the paired devices.
 */
object BluetoothDeviceFilter {

    fun isAirPods(device: BluetoothDevice): Boolean = device.name?.contains("AirPods") == true

    /** The earbuds, or any device whose major class is audio/video (a headset). */
    fun isTargetDevice(device: BluetoothDevice): Boolean =
        isAirPods(device) || device.bluetoothClass?.majorDeviceClass == BluetoothClass.Device.Major.AUDIO_VIDEO
}
