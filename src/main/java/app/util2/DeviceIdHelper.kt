/*
 * Returns a stable device identifier prefixed with "android_". The UUID is cached in deviceUuid
 * and persisted under prefKey, so later calls and launches reuse the first value. A new UUID is
 * derived from ANDROID_ID, else from the telephony device ID, else generated at random.
 */
package app.util2

import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import app.util.getString
import app.util.putString
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.UUID

/**
 * 提供设备唯一值
 * 建议获取时传入 ApplicationContext 而不是 ActivityContext
 */
object DeviceIdHelper {

    var prefKey = "android_device_id"
        private set
    var deviceUuid: UUID? = null

    fun getDeviceId(context: Context): String? {
        if (deviceUuid == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // deriving and storing an ID.
            synchronized(DeviceIdHelper::class.java) {
                if (deviceUuid == null) {

                    var uuidStr = getString(context, prefKey, null)
                    if (uuidStr != null) {
                        deviceUuid = UUID.fromString(uuidStr)
                    } else {
                        var androidId = Settings.Secure.getString(
                                context.contentResolver, Settings.Secure.ANDROID_ID)
                        try {
                            // Only an ANDROID_ID that differs from the fixed value in this check
                            // is used. nameUUIDFromBytes is deterministic, so the same ID always
                            // yields the same UUID.
                            if ("9774d56d682e549c" != androidId) {
                                deviceUuid = UUID.nameUUIDFromBytes(androidId.toByteArray(charset("utf8")))
                            } else {
                                val deviceId = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId
                                // A null or "0" telephony ID leads to a random UUID, which stays
                                // the same across launches only because it is saved below.
                                deviceUuid = if ((deviceId != null && deviceId!="0"))
                                    UUID.nameUUIDFromBytes(deviceId.toByteArray(charset("utf8")))
                                else
                                    UUID.randomUUID()
                            }
                        } catch (e: UnsupportedEncodingException) {
                            throw RuntimeException(e)
                        }
                        // Saving happens on every derived path, so later calls take the
                        // stored-preference branch instead of deriving again.
                        putString(context, prefKey, deviceUuid!!.toString())
                    }
                }
            }
        }
        return "android_" + deviceUuid!!.toString()
    }
}
