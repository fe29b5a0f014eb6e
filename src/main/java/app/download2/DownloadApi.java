/*
 * Retrofit interface that streams one file by relative path. The Range header lets a caller ask
 * for a byte range, and the Continuation parameter delivers the raw response body.
 */
package app.download2;

import kotlin.coroutines.Continuation;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

public interface DownloadApi {
    @GET("{file}")
    @Streaming
    public Object downloadFile(@Path("file") String str, @Header("Range") String str2, Continuation<? super Response<ResponseBody>> continuation);
}
