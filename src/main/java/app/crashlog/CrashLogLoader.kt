/*
 * Reads the whole reader as text and closes it through use, then writes the text into the crash
 * log field on the main thread.
 */
package app.crashlog

import com.ralnetix.launcher.crashlog.CrashLogFragment
import java.io.BufferedReader
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads the crash log off the main thread, then shows it in the screen's text field. */
class CrashLogLoader(
    private val fragment: CrashLogFragment,
    private val reader: BufferedReader,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val text = reader.use { it.readText() }
        // Views may only be touched on the main thread, while the reading runs on whatever
        // dispatcher launched this block.
        withContext(Dispatchers.Main) {
            fragment.binding.logText.setText(text)
        }
    }
}
