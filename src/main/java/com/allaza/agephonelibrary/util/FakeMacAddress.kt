/*
 * Builds a twelve-hex-digit ID from the device ID. Eight digits come from a CRC32 and four from a
 * CRC16 over the same UTF-8 bytes. When no ID exists, it returns twelve zeros.
 */
package com.allaza.agephonelibrary.util

import android.text.TextUtils
import com.allaza.AGEphone.Helper.CRC16
import com.allaza.AGEphone.Helper.DeviceID
import com.allaza.AGEphone.Helper.ManagedLog
import java.util.zip.CRC32

object FakeMacAddress
{
    private const val LOG_TAG = "FakeMacAddress"

    // generates a fake MAC address from the device ID in format XXXXXXXXXXXX
    @JvmStatic
    fun get() : String
    {
        val deviceId = DeviceID.getOrGenerateDeviceId()
        if (TextUtils.isEmpty(deviceId))
        {
            ManagedLog.w(LOG_TAG, "DeviceId is empty")
            return "000000000000"
        }

        val crc32 = CRC32()
        crc32.update(deviceId.toByteArray(Charsets.UTF_8))
        val crc32Checksum: Long = crc32.value

        val crc16 = CRC16()
        crc16.update(deviceId.toByteArray(Charsets.UTF_8))
        val crc16Checksum: Long = crc16.value

        // The CRC32 has its 0x1000000 bit cleared before %08X pads it to eight uppercase digits,
        // and %04X pads the CRC16 to at least four.
        return String.format("%08X%04X", crc32Checksum and 0x1000000L.inv(), crc16Checksum) // 12 chars
    }
}
