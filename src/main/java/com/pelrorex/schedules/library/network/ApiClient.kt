/*
 * Builds one shared Retrofit ApiService when the ApiClient object is first used, and exposes
 * suspend wrappers that fill in the current league id and return the Retrofit Response from
 * ApiService unchanged. Every call passes through OkHttp application interceptors in the order
 * they were added: header logging in debug builds, then HeaderInterceptor, which adds two headers
 * and three query parameters, then ResponseLogInterceptor, which reacts to non-2xx responses.
 */
package com.pelrorex.schedules.library.network

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.utils.JsonAdapters
import com.pelrorex.schedules.library.utils.Util
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import com.pelrorex.schedules.library.utils.NetworkErrorReporter
import org.joda.time.DateTime
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object ApiClient {
    private val apiService: ApiService

    init {
        // configure api service
        val httpClient = OkHttpClient.Builder().apply {
            if (Util.isDebug()) {
                val interceptor = HttpLoggingInterceptor().apply {
                    level = if (Util.isDebug()) HttpLoggingInterceptor.Level.HEADERS else HttpLoggingInterceptor.Level.NONE
                }
                // Added first, so it logs the request before HeaderInterceptor changes it; its
                // output lacks the s-d and s-l headers and the extra query parameters.
                interceptors().add(interceptor)
            }

            interceptors().add(HeaderInterceptor)
            interceptors().add(ResponseLogInterceptor)
            connectTimeout(15, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)
        }.build()

        val retrofit = Retrofit.Builder()
                .addConverterFactory(MoshiConverterFactory.create(JsonAdapters.moshi))
                .baseUrl(System.getProperty("league.api.url", "https://api.league-data.example"))
                .client(httpClient)
                .build()
        apiService = retrofit.create(ApiService::class.java)
    }

    suspend fun getNews(newsId: String?) = apiService.getNews(Sports.leagueId, newsId)
    suspend fun getGame(gameId: Int) = apiService.getGame(gameId)
    suspend fun getStats() = apiService.getStats(Sports.leagueId)
    suspend fun getLiveUpdates() = apiService.getLiveUpdates(Sports.leagueId)
    /**
     * Sends Settings.get.updatedSince as the s query value, read at call time rather than when the
     * client was built.
     */
    suspend fun getAppUpdate() = apiService.getAppUpdate(Sports.leagueId, Settings.get.updatedSince)
    suspend fun appUpdate() = getAppUpdate()
    suspend fun getDraft() = apiService.getDraft(Sports.leagueId)
    suspend fun getStandings() = apiService.getStandings(Sports.leagueId)
    suspend fun getDraftPick(pick: Int) = apiService.getDraftPick(Sports.leagueId, pick)

    private object HeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            NetworkErrorReporter.checkConnectivity()
            val headers = request.headers().newBuilder().apply {
                // s-d carries the current time formatted with the given pattern and s-l the locale
                // tag, both computed again for each request.
                add("s-d", DateTime.now().toString("yyyy-MM-dd'T'HH:mm:ss'Z"))
                add("s-l", Util.getLocaleTag())
            }.build()
            // addQueryParameter appends, so a parameter of the same name already on the request is
            // kept alongside the new one.
            val url = request.url().newBuilder()
                    .addQueryParameter("st", "google")
                    .addQueryParameter("t", Sports.favoriteTeamKey)
                    .addQueryParameter("v", Util.getVersionCode().toString())
                    .build()
            val newRequest = request.newBuilder().run {
                headers(headers)
                url(url)
                build()
            }
            return chain.proceed(newRequest)
        }
    }

    private object ResponseLogInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val response = chain.proceed(request)

            // isSuccessful covers codes 200 to 299; other codes still return the response to the
            // caller, and exceptions thrown by proceed pass through without this call.
            if (!response.isSuccessful) {
                NetworkErrorReporter.maybeShowNoServerToast()
            }

            return response
        }
    }
}
