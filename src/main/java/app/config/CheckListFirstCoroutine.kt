/*
 * Fetches the list when none is saved yet: no connection or a failed forced update posts an error
 * through the view model, and a fetched list goes on to the game files check.
 */
package app.config

import com.ralnetix.launcher.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import util.Logger

/** The config screen's check when no list is saved yet: fetch it (online only), then the game files. */
class CheckListFirstCoroutine(private val viewModel: ConfigViewModel, completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Without MainActivity.app the check ends here and nothing is posted at all.
        val list = MainActivity.app ?: return
        when {
            !Logger.isInternetAvailable(viewModel.getApplication()) -> viewModel.fail(ConfigList.LIST_STATUS_NO_INTERNET)
            // Only reached with a connection, so a false result here always means the download
            // itself failed.
            !list.updateList(true) -> viewModel.fail(ConfigList.LIST_STATUS_LOADING_ERROR)
            else -> viewModel.checkFiles(list)
        }
    }
}
