/*
 * Issues a GET to the garage endpoint, wraps the response string in an ApiResult, then calls the
 * success callback or the optional error callback.
 */
package app.util2

import com.privetor.http.HttpUtil
import app.util.applySchedulers

object GarageFetcher {

    fun fetchGarage(success: (ApiResult) -> Unit, error: (() -> Unit)? = null) {

        val observable = HttpUtil.Builder("api/app/v1/garage").obGet()

        applySchedulers(observable)
                .map(GarageMapper)
                .subscribe(SuccessConsumer(success), ErrorConsumer(error))
    }
}
