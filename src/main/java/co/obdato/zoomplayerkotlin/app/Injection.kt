/*
 * Hands out the app's repositories and a Retrofit-built YoutubeApi client. Every call builds a new
 * object, and nothing is cached.
 */
package co.obdato.zoomplayerkotlin.app

import co.obdato.zoomplayerkotlin.repositories.LocalVideosRepository
import co.obdato.zoomplayerkotlin.repositories.VideoDataRepository
import co.obdato.zoomplayerkotlin.repositories.youtube.YoutubeApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object Injection {

    fun provideVideoDataRepository() = VideoDataRepository()

    fun provideLocalVideosRepository() = LocalVideosRepository()

    /**
     * Gson parses the response bodies. Retrofit rejects a baseUrl whose path does not end in a
     * slash.
     */
    fun provideYoutubeApi(baseUrl: String): YoutubeApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(YoutubeApi::class.java)
}
