/*
 * Builds one shared Retrofit client for the gt API and hands out service interfaces from it.
 * Fields initialise in order: the base URL from BackendEnvManager, then the OkHttp client, then
 * Retrofit joining both, so changing HOST after first use leaves this instance on the old URL.
 */
package com.valdenix.ai.library.http

import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.library.utils.Blog
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class GtBackendService {

    companion object {
        @JvmName("instanceForKotlin") fun getInstance() = instance
        @JvmStatic
        val instance: GtBackendService by lazy { GtBackendService() }
    }

    /**
     * Must stay above retrofit, because createRetrofit reads it while the instance is still being
     * initialised.
     */
    private val apiUrl: String = BackendEnvManager.instance.HOST.gtApiUrl
    private val okHttpClient: OkHttpClient = createHttpClient()
    private val retrofit: Retrofit = createRetrofit().client(okHttpClient).build()

    /**
     * Each call returns a Retrofit proxy for the interface; all proxies share this client and base
     * URL.
     */
    fun <S> createService(serviceClass: Class<S>): S {
        return retrofit.create(serviceClass)
    }

    private fun createHttpClient(): OkHttpClient {
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
        // Added before the logger, so the BODY-level log shows requests after these interceptors
        // have changed them.
        for (interceptor in AppConfig.gtInterceptors) {
            builder.addInterceptor(interceptor)
        }
        //日志
        val interceptor = HttpLoggingInterceptor {
            Blog.n(it)
        }
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        builder.addInterceptor(interceptor)
        //超时
        builder.connectTimeout(15, TimeUnit.SECONDS)
        //重试
        builder.retryOnConnectionFailure(true)

        return builder.build()
    }

    private fun createRetrofit(): Retrofit.Builder {
        val builder = GsonBuilder()
        return Retrofit.Builder()
            .validateEagerly(false)
            .baseUrl(apiUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(builder.create()))
    }
}
