package com.app.nasheedradio.helper

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitHelper {
    companion object {
        /**
         * A Retrofit on Utils.baseUrl with a Gson converter. Callbacks run on the main thread, as
         * the callers show dialogs from them.
         */
        fun getClient(): Retrofit {
            val mainHandler = Handler(Looper.getMainLooper())
            return Retrofit.Builder()
                .baseUrl(Utils.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor { mainHandler.post(it) }
                .build()
        }
    }
}
