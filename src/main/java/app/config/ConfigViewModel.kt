/*
 * Holds the config screen's outcome as LiveData for the fragment's observers: the check coroutines
 * call fail with a list status code, or checkFiles with the loaded list, and the fragment reacts
 * to whichever value changes, an error code, the finish flag or the download flag.
 */
package app.config

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.ralnetix.launcher.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import util.Logger

/** State of the config screen: the list check and the game files check decide where the user goes. */
class ConfigViewModel(application: Application) : AndroidViewModel(application) {

    /** True once the list is read and every game part is in place: on to the servers screen. */
    @JvmField val isFinishLoad = MutableLiveData<Boolean>()

    /** A list error code (ConfigList.LIST_STATUS_*): the progress is hidden. */
    @JvmField val isErrorLoad = MutableLiveData<Int>()

    /** True when game parts are missing: on to the download screen. */
    @JvmField val download = MutableLiveData<Boolean>()

    /** The text shown under the progress. */
    @JvmField val notification = MutableLiveData<String>()

    /**
     * Safe to call from a background coroutine because it uses postValue; the no-internet code
     * gets its own text, and every other code gets the loading-error text.
     */
    fun fail(code: Int) {
        Logger.log("ConfigViewModel | fail | $code")
        val text = if (code == ConfigList.LIST_STATUS_NO_INTERNET) R.string.list_error_no_internet else R.string.list_error_loading
        notification.postValue(getApplication<Application>().getString(text))
        isErrorLoad.postValue(code)
    }

    /** Checks the game parts through the list; the status it posts is taken here and cleared. */
    suspend fun checkFiles(list: ConfigList) {
        // Runs on the caller's dispatcher; its outcome comes back through list.downloadStatus, not
        // as a return value.
        list.checkDownloads()
        // The switch is needed because reading and writing LiveData through .value is only allowed
        // on the main thread.
        withContext(Dispatchers.Main) {
            val status = list.downloadStatus.value
            list.downloadStatus.value = ConfigList.DOWNLOAD_STATUS_NULL
            Logger.log("ConfigViewModel | checkFiles | $status")
            // Any status other than DOWNLOAD_STATUS_FILES_EXIST leads to the download screen,
            // including DOWNLOAD_STATUS_NULL when checkDownloads posted nothing.
            if (status == ConfigList.DOWNLOAD_STATUS_FILES_EXIST) isFinishLoad.value = true else download.value = true
        }
    }
}
