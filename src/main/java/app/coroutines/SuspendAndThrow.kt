package app.coroutines

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resumeWithException

object SuspendAndThrow {
    // Throws the exception only after suspending and resuming from a task on the default dispatcher.
    @JvmStatic
    suspend fun suspendAndThrow(exception: Exception) {
        suspendCoroutineUninterceptedOrReturn<Unit> { coroutine ->
            Dispatchers.Default.dispatch(coroutine.context, Runnable {
                // Resuming through intercepted() sends the exception through the coroutine's own
                // dispatcher, not on the Default worker thread.
                coroutine.intercepted().resumeWithException(exception)
            })
            COROUTINE_SUSPENDED
        }
    }
}
