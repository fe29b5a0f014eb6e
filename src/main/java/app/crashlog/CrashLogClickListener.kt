/*
 * Starts the system installer for an APK in the base folder, but only once the servers fragment
 * reports the update ready and the file exists; the file is handed over as a FileProvider content
 * URI with read access.
 */
package app.crashlog

import android.content.Intent
import android.view.View
import androidx.core.content.FileProvider
import com.ralnetix.launcher.servers.ServersFragment
import java.io.File
import util.KotlinStdlib
import util.Logger

/** The update panel's install button: opens the downloaded launcher APK with the package installer. */
class CrashLogClickListener(private val fragment: ServersFragment, private val apkName: String) : View.OnClickListener {

    override fun onClick(view: View) {
        val apk = File(KotlinStdlib.baseDir, apkName)
        if (!fragment.isUpdateReady || !apk.exists()) return
        Logger.log("ServersFragment | APK | install $apkName")
        // The authority must match a provider declared in the manifest, and the file must lie
        // under one of its paths, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(fragment.requireContext(), "com.ralnetix.launcher.provider", apk)
        val install = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        fragment.startActivity(install)
    }
}
