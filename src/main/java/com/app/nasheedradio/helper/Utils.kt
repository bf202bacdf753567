/*
 * Holds the base URL as a mutable field and turns a ParamModel list into a JSON array string with
 * Gson, so an empty list gives "[]".
 */
package com.app.nasheedradio.helper

import com.app.nasheedradio.model.ParamModel
import com.google.gson.Gson

class Utils {
    companion object {

        var baseUrl: String = "https://apistaging.service.example/"
        fun getParamJson(params: List<ParamModel>): String {
            return Gson().toJson(params)
        }
    }
}
