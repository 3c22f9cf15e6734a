/*
 * Runs a YouTube search asynchronously and reports through one callback: search builds the
 * credentials, creates the API client for the given base URL, enqueues getVideos, and maps each
 * Retrofit outcome to a body or a Throwable.
 */
package co.obdato.zoomplayerkotlin.repositories.youtube

import android.util.Log
import co.obdato.zoomplayerkotlin.app.Injection
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import co.obdato.zoomplayerkotlin.app.Zoomer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object YoutubeRepository {
    const val TAG = "YoutubeRepository"

    /**
     * Assigned only inside search, so reading it before the first search throws.
     */
    lateinit var api: YoutubeApi

    fun search(baseUrl: String,
               query: String,
               maxResults: Int = 25,
               handler: (response: YoutubeResponse?, error: Throwable?) -> Unit) {

        val zoomer = Zoomer()
        val keyList = listOf(zoomer.meee6, zoomer.meee3, zoomer.meee4)
        // API key is assembled from its parts at runtime
        val key = ZoomPlayer.getA(keyList)
        val certificate = "YOUR_CERT_SHA1"
        val packageName = ZoomPlayer.packageName
        // Rebuilt on every call so each search uses its own baseUrl.
        api = Injection.provideYoutubeApi(baseUrl)

        api.getVideos(packageName, certificate, query, maxResults, key).enqueue(object : Callback<YoutubeResponse> {
            override fun onResponse(call: Call<YoutubeResponse>, response: Response<YoutubeResponse>?) {
                if (response == null) {
                    handler(null, Throwable("resposne null"))
                    return
                }
                if (response.isSuccessful) {
                    handler(response.body(), null)
                    return
                }
                // Non-2xx replies, for example a 403, arrive here with the code in the message.
                handler(null, Throwable("response is not successful, code: " + response.code() ))
            }
            override fun onFailure(call: Call<YoutubeResponse>, t: Throwable) {
                // Network or conversion failures are logged, then passed on.
                Log.d(TAG, "onFailure " + t)
                handler(null, t)
            }

        })
    }

}
