package util

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.viewbinding.ViewBindings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** Paths set by MainActivity, and the Kotlin helpers the Java classes call. */
object KotlinStdlib {

    /** The launcher's one folder (external cache, ending in "/"); the game and log folders are this one. */
    var cacheDir = ""
        set(value) {
            field = value
            baseDir = value
            basePath = value
            storagePath = value
            appDir = value
        }

    var logFilePath = ""
        set(value) {
            field = value
            launcherLogPath = value
        }

    @JvmField var baseDir = ""
    @JvmField var basePath = ""
    @JvmField var storagePath = ""
    @JvmField var appDir = ""
    @JvmField var launcherLogPath = ""

    val gtaDir get() = appDir

    @JvmStatic
    fun findNavController(fragment: Fragment): NavController = NavHostFragment.findNavController(fragment)

    @JvmStatic
    fun <T : View> findChildViewById(view: View, id: Int): T? = ViewBindings.findChildViewById(view, id)

    /** launch with Kotlin's default-argument mask: bit 1 leaves the context out. */
    @JvmStatic
    fun launch(scope: CoroutineScope, context: CoroutineContext?, block: suspend CoroutineScope.() -> Unit, mask: Int): Job =
        scope.launch(if (mask and 1 != 0 || context == null) EmptyCoroutineContext else context, block = block)

    @JvmStatic
    fun getViewModelScope(viewModel: ViewModel): CoroutineScope = viewModel.viewModelScope

    @JvmStatic
    fun throwIndexOverflow(): Nothing = throw ArithmeticException("Index overflow has happened.")
}
