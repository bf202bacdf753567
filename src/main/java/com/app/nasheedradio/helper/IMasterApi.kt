/*
 * Retrofit endpoint that posts to the version-check path, sending the params string as the Params
 * query parameter.
 */
package com.app.nasheedradio.helper

import com.app.nasheedradio.model.MasterPOJO
import retrofit2.Call
import retrofit2.http.POST
import retrofit2.http.Query

interface IMasterApi {

    @POST("AppVersionAPI/AppVersion/checkAppVersion")
    fun checkVersion(@Query("Params") params: String): Call<List<MasterPOJO?>?>

}
