/*
 * Tries updateList(false) first and falls back to reading the saved list; either success goes on
 * to the game files check, and only both failing posts the loading error.
 */
package app.config

import com.ralnetix.launcher.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** The config screen's check with a saved list: update it (hourly rule) or read the saved one, then the game files. */
class CheckListSecondCoroutine(private val viewModel: ConfigViewModel, completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val list = MainActivity.app ?: return
        // The || short-circuits, so readConfigList runs only when the update returns false.
        if (list.updateList(false) || list.readConfigList()) viewModel.checkFiles(list)
        else viewModel.fail(ConfigList.LIST_STATUS_LOADING_ERROR)
    }
}
