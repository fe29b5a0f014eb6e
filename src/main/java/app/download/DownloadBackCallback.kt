/*
 * While enabled, this callback consumes every back press; the handler only logs, so nothing is
 * popped and the screen stays.
 */
package app.download

import androidx.activity.OnBackPressedCallback
import util.Logger

/** While the download screen shows, back is taken here so the download is not left half done. */
class DownloadBackCallback(enabled: Boolean) : OnBackPressedCallback(enabled) {
    override fun handleOnBackPressed() {
        Logger.log("DownloadFragment | back pressed: the download goes on")
    }
}
