/*
 * Downloads the city JSON from UrlConfig.cityUrl and writes it to city/area.json under the app
 * cache directory, which is resolved once when the object first loads.
 */
package app.util2

import app.util.applySchedulers
import app.util.putString
import com.privetor.yourcar.YourCarApp
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.privetor.http.HttpUtil
import java.io.File

object CityInfoHelp {

    val CITY_INFO_PATH: String

    init {
        CITY_INFO_PATH = "${YourCarApp.getInstance().cacheDir?.absolutePath}/city/" +
                "area.json"
    }

    fun getCityInfoFromUrl() {
        val builder = HttpUtil.Builder(UrlConfig.cityUrl).obGet()
        // A failed request is only logged; any existing file and stored version stay untouched.
        builder.applySchedulers().subscribe({ response -> saveCityJsonToFile(response) }, { log("请求失败了") }
        )
    }

    private fun saveCityJsonToFile(cityJson: String?) {
        if (cityJson == null || cityJson.isEmpty()) {
            return
        }
        // The version preference is written only after the file write succeeds, so a failed write
        // never records the new version.
        if (FileUtils.createOrExistsFile(CITY_INFO_PATH))
            if (FileIOUtils.writeFileFromString(File(CITY_INFO_PATH), cityJson)) {
                YourCarApp.getInstance().putString("cache_city_version", UrlConfig.cityVersion)
                log("创建文件成功")
            }
    }

}
