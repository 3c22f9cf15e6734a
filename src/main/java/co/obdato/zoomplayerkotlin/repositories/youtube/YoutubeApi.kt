/*
 * Retrofit description of the YouTube Data API search call; the method returns a Call that the
 * caller enqueues.
 */
package co.obdato.zoomplayerkotlin.repositories.youtube

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface YoutubeApi {
    /**
     * Callers pass five arguments, so part and type keep their defaults.
     */
    @GET("youtube/v3/search")
    fun getVideos(@Header("X-Android-Package") packageName: String,
                  @Header("X-Android-Cert") certificate: String,
                  @Query("q") query : String,
                  @Query("maxResults") maxResults: Int,
                  @Query("key") key: String,
                  @Query("part") part: String = "snippet",
                  @Query("type") type: String = "video") : Call<YoutubeResponse>
}
