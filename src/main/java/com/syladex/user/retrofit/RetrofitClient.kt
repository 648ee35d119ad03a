/*
 * Builds an ApiInterface implementation for a given base URL, with an OkHttp client whose logging
 * interceptor records bodies only for the debug build type. Each call creates a fresh interceptor,
 * client and Retrofit and overwrites the stored fields. MASTER_URL is not read here; only the url
 * argument sets the base.
 */
package com.syladex.user.retrofit

import com.syladex.user.BuildConfig
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient {

    private lateinit var retrofit: Retrofit
    // The system property "syladex.master_url" points the app at another backend (the stand-in in stubs/)
    var MASTER_URL= System.getProperty("syladex.master_url") ?: "https://admin.service.example/"

    private lateinit var logging: HttpLoggingInterceptor
    private lateinit var okHttpClient: OkHttpClient.Builder

    fun getRetrfitInstance(url: String): ApiInterface {
        // Request/response bodies are logged only in debug builds
        val level: HttpLoggingInterceptor.Level
        if (BuildConfig.BUILD_TYPE.contentEquals("debug")) {
            level = HttpLoggingInterceptor.Level.BODY
        } else {
            level = HttpLoggingInterceptor.Level.NONE
        }
        logging = HttpLoggingInterceptor()
        logging.level = level
        okHttpClient = OkHttpClient.Builder()
        okHttpClient.addInterceptor(logging)
        // baseUrl throws IllegalArgumentException when the URL's path does not end in a slash;
        // Gson maps JSON bodies onto the response classes.
        retrofit = Retrofit.Builder().baseUrl(url).client(okHttpClient.build()).addConverterFactory(
            GsonConverterFactory.create()
        ).build()
        return retrofit.create(ApiInterface::class.java)

    }
}
