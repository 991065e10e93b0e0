package com.welnetra.meet

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager

object DeviceInfo {
    /**
     * The phone's device id, or null when the system withholds it (no permission, no telephony).
     */
    fun getDeviceNum(context: Context): String? {
        // Any exception, such as a SecurityException without the phone-state permission, yields
        // null.
        return try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId
        } catch (e: Exception) {
            null
        }
    }

    fun getDeviceModel(): String = Build.MODEL

    fun getSdkVersion(): String = Build.VERSION.SDK_INT.toString()
}
