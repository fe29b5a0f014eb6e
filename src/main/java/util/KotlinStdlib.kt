/*
 * Global paths: setting cacheDir copies the value into the four folder fields, and setting
 * logFilePath copies it into launcherLogPath, so those fields match the last value set unless they
 * are written directly.
 */
package util

/** Paths set by MainActivity. */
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

    /**
     * The field can be written from anywhere, and a direct write is not copied back to cacheDir.
     */
    @JvmField var baseDir = ""
    @JvmField var basePath = ""
    @JvmField var storagePath = ""
    @JvmField var appDir = ""
    @JvmField var launcherLogPath = ""

    /**
     * Read on each access, so it follows any later change to cacheDir.
     */
    val gtaDir get() = appDir
}
