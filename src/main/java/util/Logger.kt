/*
 * Gathers launcher-wide helpers: a file log, a network check and a storage permission check. log
 * writes only when MainActivity.logsEnabled is on and KotlinStdlib.logFilePath is set, so both
 * must be in place before any line is kept.
 */
package util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import androidx.core.content.ContextCompat
import com.ralnetix.launcher.MainActivity
import java.io.File

object Logger {

    /** Storage access the launcher needs for the game files and logs. */
    @JvmField
    val PERMISSIONS = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** Appends the line to the launcher log while logging is on ("log" command, ActivateLogs). */
    @JvmStatic
    fun log(message: String) {
        if (!MainActivity.logsEnabled || KotlinStdlib.logFilePath.isEmpty()) return
        try {
            // Each entry is the current epoch milliseconds, " | " and the message, appended as one
            // line; a write failure is printed, never thrown to the caller.
            File(KotlinStdlib.logFilePath).appendText("${System.currentTimeMillis()} | $message\n")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isInternetAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network this is null, which counts as offline.
        return cm.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun hasPermissions(context: Context): Boolean = PERMISSIONS.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }
}
