/*
 * Retrofit call for config.txt, resolved against the client's base URL; the status check and the
 * body are left to the caller.
 */
package app.config

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET

/** The server list host: the whole config list as plain text. */
interface ConfigApi {
    @GET("config.txt")
    suspend fun getList(): Response<ResponseBody>
}
