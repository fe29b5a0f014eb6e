package app.servers;

import R1.E_2;

import app.coroutines.C_2;

import kotlin.coroutines.Continuation;

/**
 * Suspending calls to fixed server paths. Each result comes back through the continuation as
 * C_2<E_2>, and no call takes parameters.
 */
public interface MobileApi {
    @d2.f_2("/startmobile.php")
    Object startMobile(Continuation<? super C_2<E_2>> continuation);

    @d2.f_2("/finishdownloadmobile.php")
    Object finishDownloadMobile(Continuation<? super C_2<E_2>> continuation);

    @d2.f_2("/startlaunchermobile.php")
    Object startLauncherMobile(Continuation<? super C_2<E_2>> continuation);

    @d2.f_2("/startdownloadmobile.php")
    Object startDownloadMobile(Continuation<? super C_2<E_2>> continuation);
}
