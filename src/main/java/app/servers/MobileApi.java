package app.servers;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;

import kotlin.coroutines.Continuation;

/**
 * Suspending calls to fixed server paths. Each result comes back through the continuation as
 * Response<ResponseBody>, and no call takes parameters.
 */
public interface MobileApi {
    @GET("/startmobile.php")
    Object startMobile(Continuation<? super Response<ResponseBody>> continuation);

    @GET("/finishdownloadmobile.php")
    Object finishDownloadMobile(Continuation<? super Response<ResponseBody>> continuation);

    @GET("/startlaunchermobile.php")
    Object startLauncherMobile(Continuation<? super Response<ResponseBody>> continuation);

    @GET("/startdownloadmobile.php")
    Object startDownloadMobile(Continuation<? super Response<ResponseBody>> continuation);
}
