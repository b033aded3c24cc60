/*
 * Logs the address text of each reported location, or an empty string when it is absent.
 */
package com.privetor.yourcar

import android.util.Log
import com.baidu.location.BDLocation
import app.util2.LocationHelper

object LocationLogger : LocationHelper.LocationCallback {
    override fun onLocation(location: BDLocation?) {
        Log.i("initLocation",location?.addrStr?:"")
    }
}
