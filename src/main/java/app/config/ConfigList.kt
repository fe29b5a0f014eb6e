/*
 * Holds the launcher's server and download list, keeps a cached copy in the "Config" preferences
 * and exposes its state as LiveData. checkList is the entry point: it either downloads the list
 * when none is cached or refreshes it through updateList, which applies an hourly limit. Both
 * paths parse the text with readConfigList into host lists and part maps. checkDownloads then
 * reads those part maps and verifies each archive against the sizes and checksums the list gave.
 * It unpacks missing entries and posts the resulting download status.
 */
package app.config

import util.KotlinStdlib
import util.Logger
import androidx.lifecycle.MutableLiveData
import com.ralnetix.launcher.MainActivity
import android.content.Context
import java.io.File
import java.io.IOException
import java.io.StringReader
import java.util.zip.ZipFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Retrofit

class ConfigList(parent : Context) {

    /**
     * Stores the raw list text and its download time, in seconds, along with the test, deathmatch
     * and local-server settings read in init.
     */
    @JvmField val configPrefs = parent.getSharedPreferences("Config", Context.MODE_PRIVATE)

    /**
     * Holds the checksum last recorded for each part under keys such as "gtapart1md5".
     * checkDownloads compares the list's checksum against it.
     */
    private val downloadsPrefs = parent.getSharedPreferences("Downloads", Context.MODE_PRIVATE)

    private val api = Retrofit.Builder().baseUrl("https://files2.example").build().create(ConfigApi::class.java)

    /**
     * Becomes true once any parsed line contains "Russia" and is never reset here.
     */
    var russiaDetected = false

    /**
     * These flags keep checkList and checkDownloads from running twice at the same time.
     * listChecking is cleared only on the failure paths of checkList.
     */
    var listChecking = false
    var downloading = false

    @JvmField var listText = ""
    /**
     * hosts and hostNames are parallel lists: every add in readConfigList appends to both, so
     * index i names host i.
     */
    @JvmField val hosts = arrayListOf<String>()
    @JvmField val hostNames = arrayListOf<String>()
    @JvmField var testHost = ""
    @JvmField var testHostName = ""
    @JvmField var deathMatchHost = ""
    @JvmField var deathMatchHostName = ""
    @JvmField var localServerAddress = ""
    /**
     * Maps list keys such as "gtapart1", "gtapart1size" and "gtapart1md5" to their values.
     */
    val gtaParts = mutableMapOf<String, String>()
    val apkFiles = mutableMapOf<String, String>()
    var partCount = 0

    val listLoaded = MutableLiveData(false)
    /**
     * Holds one of the LIST_STATUS_* codes. downloadStatus holds one of the DOWNLOAD_STATUS_*
     * codes.
     */
    @JvmField val listStatus = MutableLiveData(0)
    val listUpdated = MutableLiveData(false)
    @JvmField val downloadStatus = MutableLiveData(DOWNLOAD_STATUS_NULL)
    @JvmField val listReady = MutableLiveData(false)
    val unpacking = MutableLiveData(false)

    companion object {

        const val LIST_STATUS_SUCCESS = 0
        const val LIST_STATUS_NO_INTERNET = 1
        const val LIST_STATUS_LOADING_ERROR = 2

        const val DOWNLOAD_STATUS_NULL = 0
        const val DOWNLOAD_STATUS_FILES_EXIST = 1
        const val DOWNLOAD_STATUS_FILES_MISSING = 2

    }

    /**
     * Unix time in seconds of the last successful download, or 0 if there was none. updateList
     * measures the hourly limit from it.
     */
    private var lastUpdate = 0L
    @JvmField var testServerActivated : Boolean
    @JvmField var deathMatchActivated : Boolean

    init {

        Logger.log("ConfigList | init start")

        // The string template turns a null result into the text "null", so listText is never null.
        this.listText = "${this.configPrefs.getString("List", "")}"

        this.lastUpdate = this.configPrefs.getLong("LastUpdate", 0L)
        this.testServerActivated = this.configPrefs.getBoolean("TestServerActivated", false)
        this.deathMatchActivated = this.configPrefs.getBoolean("DeathMatchActivated", false)
        this.localServerAddress = "${this.configPrefs.getString("LocalServerAddress", "")}"

        Logger.log("ConfigList | init end")

    }

    /**
     * Fetches the list, caches the text and its timestamp, then parses it. It returns
     * readConfigList's result on an HTTP success, and false on an HTTP error or IOException.
     */
    private suspend fun downloadList() : Boolean {

        Logger.log("ConfigList | downloadList start")

        try {

            val response = api.getList()

            if (response.isSuccessful) {

                val body = response.body()!!
                val input = body.byteStream()

                // use closes the reader even if parsing throws, and its lambda value becomes the
                // return value.
                return input.bufferedReader().use { bufferedReader ->

                    val text = bufferedReader.readText()

                    this.listText = text
                    this.lastUpdate = System.currentTimeMillis() / 1000

                    val editor = this.configPrefs.edit()

                    editor.putString("List", this.listText)
                    editor.putLong("LastUpdate", this.lastUpdate)

                    editor.apply()

                    Logger.log("ConfigList | downloadList | Успех | ${this.listText}")

                    // The parse result is returned, so a successful download with an empty body
                    // still yields false.
                    this.readConfigList()

                }

            }
            else Logger.log("ConfigList | downloadList | Ошибка | ${response.message()}")

        }
        catch (e: IOException) {

            e.printStackTrace()

            Logger.log("ConfigList | downloadList | Ошибка | ${e.message}")

        }

        Logger.log("ConfigList | downloadList end")

        return false

    }

    /**
     * Parses listText line by line, adding to the host lists and part maps without clearing them
     * first. It returns true whenever the text is non-empty, even if no line matched.
     */
    fun readConfigList() : Boolean {

        Logger.log("ConfigList | readConfigList start")

        if (this.listText.isNotEmpty()) {

            var vGTAPartsCount = 0

            StringReader(this.listText).forEachLine {

                if (it.isNotEmpty()) {

                    // Host lines need an address made of letters, digits and -_/:. and then a
                    // name. Any other line splits into its first word and the rest.
                    val pattern = when {
                        it.startsWith("ip ") -> Regex("^ip ([A-Za-z-_/:.0-9]+) (.+)$")
                        it.startsWith("iptest ") -> Regex("^iptest ([A-Za-z-_/:.0-9]+) (.+)$")
                        it.startsWith("ipdm ") -> Regex("^ipdm ([A-Za-z-_/:.0-9]+) (.+)$")
                        else -> Regex("^(\\w+) (.+)$")
                    }

                    if (!this.russiaDetected && it.contains("Russia")) this.russiaDetected = true

                    // A line that fits no pattern, for example one with no space, is skipped.
                    pattern.find(it)?.destructured?.let { (first, second) ->

                        if (first.isNotEmpty() && second.isNotEmpty()) {

                            when {
                                it.startsWith("ip ") -> {

                                    // A host already in the list is not added again, so parsing
                                    // the same text twice adds no duplicates.
                                    if (!this.hosts.contains(first)) {

                                        this.hosts.add(first)
                                        this.hostNames.add(second)

                                    }

                                }
                                // The test host is always recorded, but it is added to hosts only
                                // when the test server is enabled. The local server address is
                                // added as well when it is set.
                                it.startsWith("iptest ") -> {

                                    this.testHost = first
                                    this.testHostName = second

                                    if (!this.hosts.contains(first)) {

                                        if (this.testServerActivated) {

                                            this.hosts.add(first)
                                            this.hostNames.add(second)

                                        }

                                        if (this.localServerAddress.isNotEmpty()) {

                                            this.hosts.add(this.localServerAddress)
                                            this.hostNames.add("Локалка")

                                        }

                                    }

                                }
                                // The deathmatch host is recorded in the same way and added to
                                // hosts only when deathmatch is enabled.
                                it.startsWith("ipdm ") -> {

                                    this.deathMatchHost = first
                                    this.deathMatchHostName = second

                                    if (!this.hosts.contains(first)) {

                                        if (this.deathMatchActivated) {

                                            this.hosts.add(first)
                                            this.hostNames.add(second)

                                        }

                                    }

                                }
                                // Every gtapart line, size and md5 lines included, is stored in
                                // gtaParts. Lines gtapart1, gtapart1size, gtapart1md5 and gtapart2
                                // give a count of 2.
                                it.startsWith("gtapart") -> {

                                    // Only the "gtapartN <file>" lines count as parts, not their size/md5 lines
                                    Regex("gtapart(\\d+) ").find(it)?.destructured?.let { (_) ->

                                        vGTAPartsCount++

                                    }

                                    if (this.partCount != vGTAPartsCount) this.partCount = vGTAPartsCount

                                    this.gtaParts[first] = second

                                }
                                it.startsWith("apk") -> {

                                    // Every line whose key starts with "apk" is stored by key.
                                    this.apkFiles[first] = second

                                }
                            }

                        }

                    }

                }

            }

            Logger.log("ConfigList | readConfigList | Успех")

            return true

        }

        Logger.log("ConfigList | readConfigList end")

        return false

    }

    /**
     * Downloads again only when forced, when the hour has passed, or when the clock reads earlier
     * than lastUpdate. With lastUpdate 1000 and a current time of 4000, 3000 s < 3600 s, so it
     * returns false without downloading.
     */
    suspend fun updateList(force : Boolean) : Boolean {

        Logger.log("ConfigList | updateList start")

        val cTime = System.currentTimeMillis() / 1000

        // The list is downloaded again at most once an hour unless forced
        if ((cTime - this.lastUpdate < 60 * 60 && cTime >= this.lastUpdate) && !force) {

            Logger.log("ConfigList | updateList end")

            return false

        }

        // The result is downloadList's, so false covers both a skipped refresh and a failed one.
        val result = this.downloadList()

        Logger.log("ConfigList | updateList | Обновлено")

        return result

    }

    /**
     * Guarded by listChecking: while the flag is set, a call only logs.
     */
    fun checkList() {

        Logger.log("ConfigList | checkList start | ${this.listChecking}")

        if (!this.listChecking) {

            this.listChecking = true

            Logger.log("ConfigList | checkList | list | ${this.listText.isEmpty()}")

            when {
                // With nothing cached, listLoaded is set to true while the download runs and back
                // to false on success. It stays true on failure.
                this.listText.isEmpty() -> {

                    listLoaded.postValue(true)

                    // The download is tried only when the activity's internet status is true. Both
                    // null and false post LIST_STATUS_NO_INTERNET.
                    val internet = MainActivity.internetStatus

                    Logger.log("ConfigList | checkList | internet | ${internet.value}")

                    when (internet.value) {
                        true -> {

                            MainScope().launch(Dispatchers.IO) {

                                Logger.log("ConfigList | checkList | get | ${listLoaded.value}")

                                val success = downloadList()

                                if (success) {

                                    listStatus.postValue(LIST_STATUS_SUCCESS)
                                    listLoaded.postValue(false)
                                    listReady.postValue(true)

                                } else {

                                    // Clearing the flag on failure lets a later checkList call try
                                    // again.
                                    listChecking = false
                                    listStatus.postValue(LIST_STATUS_LOADING_ERROR)

                                }

                            }

                        }
                        else -> {

                            listChecking = false
                            listStatus.postValue(LIST_STATUS_NO_INTERNET)

                        }
                    }
                }
                else -> {

                    // With a cached list, the code tries a refresh first. If nothing new arrives,
                    // the cached text is parsed instead, so listUpdated is posted either way
                    // unless the text is empty.
                    MainScope().launch(Dispatchers.IO) {

                        val success = updateList(false)

                        if (success) {

                            listUpdated.postValue(true)

                        } else {

                            val readResult = readConfigList()

                            if (!readResult) {

                                listChecking = false

                            } else {

                                listUpdated.postValue(true)

                            }

                        }

                    }

                }
            }
        }

        Logger.log("ConfigList | checkList end")

    }

    /**
     * Must run after the list is parsed, since it reads partCount and gtaParts. Parts are checked
     * in order 1..partCount.
     */
    suspend fun checkDownloads() {

        Logger.log("ConfigList | checkDownloads start | ${this.downloading}")

        if (!this.downloading) {

            this.downloading = true

            var vCounter = 0

            val timeStart = System.currentTimeMillis()

            // A partCount of 0 skips the loop and posts FILES_EXIST, because 0 == 0.
            val vPartCount = this.partCount

            for (x in 1 .. vPartCount) {

                val vFileName = "${this.gtaParts["gtapart${x}"]}"
                val vFileSize = this.gtaParts["gtapart${x}size"]?.toLong()
                val vFileMD5 = "${this.gtaParts["gtapart${x}md5"]}"

                // A part counts only if its checksum matches the one stored in downloadsPrefs and
                // the file length equals the listed size. A missing or unparsable size never
                // matches.
                if (vFileMD5 == this.downloadsPrefs.getString("gtapart${x}md5", null)) {

                    val zipFile = File("${KotlinStdlib.appDir}/$vFileName")

                    if (vFileSize != null && zipFile.length() == vFileSize) {

                        // vCounter is the number of verified parts so far, so the first verified
                        // part extracts into appDir and later ones into texdb.
                        vCounter++

                        val timeStart2 = System.currentTimeMillis()

                        // Unpacking runs on the IO dispatcher, so the file reads and writes stay
                        // off the caller's thread.
                        withContext(Dispatchers.IO) {

                            ZipFile(zipFile).use { zip ->

                                zip.entries().asSequence().forEach { entry ->

                                    // The first part goes to the app directory, the others to texdb
                                    val destination = if (vCounter != 1) "${KotlinStdlib.appDir}/texdb" else KotlinStdlib.appDir

                                    val f2 = File("$destination/$entry")

                                    // Entries whose destination already exists are skipped, so
                                    // only missing files are written and unpacking is posted only
                                    // then.
                                    if (!f2.exists()) {

                                        unpacking.postValue(true)

                                        zip.getInputStream(entry).use { input ->

                                            val entryDestination = "$destination/${entry.name}"
                                            // Entries whose canonical path leaves the destination
                                            // directory, such as ones containing "../", are logged
                                            // and not written.
                                            if (!isInsideDirectory(File(destination), File(entryDestination))) {
                                                Logger.log("ConfigList | checkDownloads | skipped entry | ${entry.name}")
                                            } else if (entry.isDirectory) {
                                                File(entryDestination).mkdirs()
                                            } else {
                                                File(entryDestination).parentFile?.mkdirs()
                                                File(entryDestination).outputStream().use { output ->
                                                    input.copyTo(output)
                                                }
                                            }

                                        }

                                    }

                                }

                            }

                        }

                        Logger.log("ConfigList | checkDownloads | $vCounter | ${System.currentTimeMillis() - timeStart2}ms")

                    }

                }

            }

            Logger.log("ConfigList | checkDownloads | ${System.currentTimeMillis() - timeStart}ms | $vCounter |  $vPartCount")

            // Resets the guard and the unpacking flag. FILES_EXIST is posted only if every part
            // from 1 to partCount passed verification.
            this.downloading = false
            unpacking.postValue(false)
            downloadStatus.postValue(if (vCounter == vPartCount) DOWNLOAD_STATUS_FILES_EXIST else DOWNLOAD_STATUS_FILES_MISSING)

        }

        Logger.log("ConfigList | checkDownloads end")

    }

    /**
     * Compares canonical paths, which resolve "..", so a target counts as inside only if it is the
     * base itself or lies under it.
     */
    private fun isInsideDirectory(base : File, target : File) : Boolean {

        val basePath = base.canonicalPath
        val targetPath = target.canonicalPath

        // The added separator stops prefix matches on sibling directories. With base /data/app,
        // the target /data/app2/x fails because it does not start with "/data/app/".
        return targetPath == basePath || targetPath.startsWith(basePath + File.separator)

    }
}
