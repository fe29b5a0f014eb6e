/*
 * Drives the launcher's game-data download and unpack screen, exposing every stage to the UI
 * through LiveData fields. startDownload reconciles each archive part listed in
 * MainActivity.app.gtaParts with what is on disk. It drops parts whose checksum changed, tallies
 * totals on the shared Downloader and starts one main-thread coroutine per incomplete part that
 * collects the Downloader's result flow. A Success result triggers sequential unzipping of all
 * parts through unzip. sendFirst records one-time start and finish pings in prefs. Callers must
 * assign downloader and prefs before calling startDownload or sendFirst.
 */
package app.download

import android.app.Application
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.download2.DownloadResult
import app.download2.Downloader
import app.servers.MobileApi
import util.Logger
import util.KotlinStdlib.gtaDir
import com.ralnetix.launcher.MainActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.StringCharacterIterator
import java.util.zip.ZipFile
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Retrofit

/**
 * The view model's fields are only ever written from the main thread or main-dispatched
 * coroutines, because LiveData.value may only be set on the main thread.
 */
class DownloadViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Switched to the unpacking text when a Success result arrives, and otherwise left at its
     * initial value.
     */
    val statusText = MutableLiveData("Загрузка...")
    val detailText = MutableLiveData("")
    /**
     * Percent from 0 to 100, fed by Progress results while downloading and by the part index while
     * unpacking.
     */
    val progress = MutableLiveData(0)
    /**
     * Set to true only after a Success result whose unpack loop had no non-cancellation failure.
     */
    val unpackDone = MutableLiveData(false)
    /**
     * Set when a failure happens while paused in power-save mode, or when unpacking fails; either
     * one lets the next startDownload call run again.
     */
    val crashed = MutableLiveData(false)
    /**
     * Only read here, together with MainActivity.powerSaveStatus, to tell a paused failure from a
     * network failure.
     */
    val paused = MutableLiveData(false)

    /**
     * True when there is no connection or every retry is used up; startDownload treats a previous
     * true as permission to restart.
     */
    val noInternet = MutableLiveData(false)
    /**
     * Set after a retry is scheduled and cleared by the next Progress, Speed or SuccessFile
     * result, which also empties the per-run retry list.
     */
    val tryAgain = MutableLiveData(false)

    /**
     * Shared by every part coroutine, so totalSize, totalBytes and downloadingFiles sum over all
     * parts.
     */
    var downloader: Downloader? = null
    /**
     * Dereferenced with !! everywhere, so it must be set before any method here runs.
     */
    var prefs: SharedPreferences? = null

    /**
     * Becomes true as soon as any part is found incomplete and is never reset here, so later
     * startDownload calls do nothing unless crashed or noInternet was set.
     */
    var needsDownload = false // Флаг необходимости загрузки

    // API сервера загрузки
    private val api = Retrofit.Builder().baseUrl("https://files.launcher.example").build().create(MobileApi::class.java)

    /**
     * Sends the ping for key at most until one call succeeds: the flag under the same key is
     * stored only after a successful response. Unknown keys send nothing and set nothing.
     */
    fun sendFirst(key: String) {
        val isFirst = prefs!!.getBoolean(key, false)
        // Если ещё не отправляли — отправляем
        if (!isFirst) {
            // Network I/O runs off the main thread. Two quick calls can both see the flag unset
            // and both send.
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    val response = when(key) {
                        "FirstDownload" -> api.startDownloadMobile()
                        "FirstFinishDownload" -> api.finishDownloadMobile()
                        else -> null
                    }
                    // Если успех — ставим флаг
                    if(response !=null && response.isSuccessful) prefs!!.edit { putBoolean(key, true) }
                } catch (e: IOException) {
                    // Only IOException is caught, so a failed ping leaves the flag false and the
                    // next call tries again.
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Extracts every entry of the archive into destinationFolder on the calling thread, creating
     * directories as needed and overwriting existing files.
     */
    fun unzip(archive: String, destinationFolder: String) {
        val message = "DownloadViewModel | unZip start | archive: $archive | destinationFolder: $destinationFolder"
        Logger.log(message)

        // Canonical form resolves ".." and links, so the prefix check below compares real
        // locations.
        val baseDir = File(destinationFolder).canonicalFile
        // use closes the archive even when an entry throws, and each entry's stream is closed the
        // same way.
        ZipFile(archive).use { zip ->
            zip.entries().asSequence().forEach { entry ->
                zip.getInputStream(entry).use { input ->
                    val target = File(baseDir, entry.name).canonicalFile
                    // An entry such as "../x" resolves to a path outside baseDir, fails both tests
                    // and aborts the whole extraction. Entries extracted before that stay on disk.
                    if (target.path != baseDir.path && !target.path.startsWith(baseDir.path + File.separator))
                        throw IOException("Zip entry is outside of the target dir: ${entry.name}")
                    if (entry.isDirectory)
                        target.mkdirs()
                    else {
                        // Creates parent directories for file entries whose directory entry is
                        // absent or comes later in the archive.
                        target.parentFile?.mkdirs()
                        FileOutputStream(target).use { output ->
                            input.copyTo(output)
                        }
                    }
                }
            }
        }
        val endMessage = "DownloadViewModel | unZip end | archive: $archive"
        Logger.log(endMessage)
    }

    /**
     * Must be called on the main thread. Without a connection it only flags noInternet. Otherwise
     * it resumes or starts every incomplete part, counting already complete parts straight into
     * the totals.
     */
    fun startDownload() {
        val message =  "DownloadViewModel | startDownload"
        Logger.log(message)

        if (MainActivity.internetStatus.value == true) {
            sendFirst("FirstDownload")
            // Read before it is cleared, so a restart after a no-internet failure still passes the
            // guard below.
            val wasUnavailable = noInternet.value == true
            noInternet.value = false
            tryAgain.value = false

            // Если загрузка не нужна или был краш - запускаем
            if (!needsDownload || crashed.value == true || wasUnavailable) {
                // Cleared up front so that failures in this run are the only ones reported.
                crashed.value = false
                File(gtaDir).mkdirs()
                // Local to this call but captured by every part coroutine, so a part name recorded
                // here allows one retry per part until a later result clears the list.
                val downloadFilesAgain = ArrayList<String>() // Список файлов для повторной загрузки
                downloadFilesAgain.clear()

                Logger.log("Downloader | clearDownloadInfo")
                // totalSize is rebuilt from zero by the two loops below.
                downloader!!.totalSize = 0L
                downloader!!.clearDownloadProgress()

                // Проверка отсутствующих файлов
                val cnt = MainActivity.app!!.partCount
                // Parts are numbered from 1 to partCount. A missing map key turns into the text
                // "null" through the string template.
                for (i in 1..cnt) {
                    // Each part's name, size and checksum come from the keys gtapartN,
                    // gtapartNsize and gtapartNmd5.
                    val gtaPart = "${MainActivity.app!!.gtaParts["gtapart$i"]}"
                    val gtaPartSize = MainActivity.app!!.gtaParts["gtapart${i}size"]?.toLong()
                    val gtaPartMd5 = "${MainActivity.app!!.gtaParts["gtapart${i}md5"]}" // Контрольная сумма файла

                    val file = File("$gtaDir/$gtaPart")

                    // Если md5 в prefs не совпадает с md5 из параметров - удаляем текущий файл
                    val md5 = prefs!!.getString("gtapart${i}md5", null)
                    // A changed checksum deletes the old file and stores the new checksum. The
                    // part then reads as length 0 and is downloaded from scratch.
                    if (gtaPartMd5 != md5) {
                        file.delete()
                        prefs!!.edit {
                            putString("gtapart${i}md5", gtaPartMd5)
                        }
                    }

                    // Проверка всех файлов
                    if (file.length() != gtaPartSize)
                        // Partially downloaded bytes count as already done. For example, a 40-byte
                        // file for a 100-byte part adds 40 here, then the next loop adds 100 to
                        // totalSize and resumes at byte 40.
                        downloader!!.totalBytes += file.length()
                }

                // Цикл скачивания файлов
                for (i in 1..cnt) {
                    // A var because the Success branch reuses it as the loop variable while
                    // unpacking. Each iteration declares its own copy, so coroutines do not share
                    // it.
                    var gtaPart = "${MainActivity.app!!.gtaParts["gtapart$i"]}"
                    val gtaPartSize = MainActivity.app!!.gtaParts["gtapart${i}size"]?.toLong()
                    val gtaPartMd5 = "${MainActivity.app!!.gtaParts["gtapart${i}md5"]}" // Контрольная сумма файла

                    val file = File("$gtaDir/$gtaPart")

                    // A missing size never equals a Long, so that part is always downloaded but
                    // adds nothing to totalSize.
                    if (file.length() != gtaPartSize) {
                        needsDownload = true

                        if (gtaPartSize != null)  {
                            downloader!!.totalSize += gtaPartSize  // Общий размер всех файлов
                        }

                        // Each incomplete part gets its own coroutine on the main thread, so the
                        // LiveData writes inside the collect block are allowed.
                        viewModelScope.launch(Dispatchers.Main) { // Создаем корутину; загрузка идёт на IO (flowOn)
                            var download = true
                            var downloadAgain = false
                            // The loop repeats only when the FileError branch sets download. The
                            // retry starts after the previous flow has finished collecting.
                            while (download) {
                                val startMessage = "DownloadViewModel | Start Download $gtaPart | download: $download | again: $downloadAgain"
                                Logger.log(startMessage)
                                // Cleared before collecting, so only a new failure can schedule
                                // another pass.
                                download = false
                                val again = downloadAgain
                                downloadAgain = false

                                // The current file length is the resume offset passed to the
                                // downloader.
                                val bytes = if (file.exists()) file.length() else 0L // Кол-во загруженных байтов

                                val bytesMessage = "DownloadViewModel | Start Download $gtaPart | bytes: $bytes"
                                Logger.log(bytesMessage)

                                // The again flag from the previous pass tells the downloader that
                                // this call is a retry.
                                downloader!!.download(gtaPart, gtaDir, bytes, again).collect {
                                    when (it) {
                                        is DownloadResult.Info -> {
                                            Logger.log(it.message)
                                        }

                                        is DownloadResult.Progress -> {
                                            if (tryAgain.value == true) { // Если второй раз
                                                tryAgain.value = false
                                                Logger.log("DownloadViewModel | очистка downloadFilesAgain")
                                                downloadFilesAgain.clear()
                                            }

                                            val progressMessage =
                                                "DownloadViewModel | $gtaPart | progress: ${it.progress} | downloadSumSize: ${it.downloadSumSize} | filesSumSize: ${it.filesSumSize}"
                                            Logger.log(progressMessage)

                                            progress.value = it.progress
                                        }

                                        is DownloadResult.Speed -> {
                                            if (tryAgain.value == true) { // Если второй раз
                                                tryAgain.value = false
                                                Logger.log("DownloadViewModel | очистка downloadFilesAgain")
                                                downloadFilesAgain.clear()
                                            }

                                            // Перевод скорости в читаемый вид (B, KB/сек, MB/сек ...)
                                            val speed = it.speed
                                            // Long.MIN_VALUE has no positive counterpart, so it is
                                            // clamped to avoid abs overflowing.
                                            val absSpeed = if (speed == Long.MIN_VALUE) Long.MAX_VALUE else Math.abs(speed)
                                            // Speeds below 1024 are shown in plain bytes with
                                            // their sign.
                                            val speedText = if (absSpeed < 1024L) {
                                                "$speed B"
                                            } else {
                                                // Holds the unit letters, starting at K. Each pass
                                                // of the loop below shifts value right by 10 and
                                                // moves to the next letter.
                                                val units = StringCharacterIterator("KMGTPE")
                                                var value = absSpeed
                                                var shift = 40
                                                while (shift >= 0 && absSpeed > 1152865209611504844L shr shift) {
                                                    value = value shr 10
                                                    units.next()
                                                    shift -= 10
                                                }
                                                // The sign is applied back and a final divide by
                                                // 1024 leaves a fractional number in the chosen
                                                // unit.
                                                val scaled = value * java.lang.Long.signum(speed) / 1024.0
                                                val formatted = String.format("%.1f", scaled)
                                                // With unit K and a value above 10, such as 12.34,
                                                // the text shows no decimals ("12 KB/сек").
                                                // Otherwise one decimal is kept, and a trailing ",0"
                                                // from comma-decimal locales is dropped.
                                                String.format(
                                                    "%s %cB/сек",
                                                    (if (units.current() == 'K' && scaled > 10.0) String.format("%.0f", scaled) else formatted).replace(",0", ""),
                                                    units.current()
                                                )
                                            }
                                            detailText.value = speedText
                                        }

                                        is DownloadResult.SuccessFile -> { // Файл успешно скачан
                                            if (tryAgain.value == true) { // Если второй раз
                                                tryAgain.value = false
                                                Logger.log("DownloadViewModel | очистка downloadFilesAgain")
                                                downloadFilesAgain.clear()
                                            }

                                            val fileMessage = "DownloadViewModel | $gtaPart скачался за: ${it.time}"
                                            Logger.log(fileMessage)
                                        }

                                        is DownloadResult.FileError -> {
                                            // A failure while paused in power-save mode schedules
                                            // no retry. It marks crashed, so the next
                                            // startDownload call restarts the whole check.
                                            if (paused.value == true && MainActivity.powerSaveStatus.value == true) { // Если нажата пауза
                                                crashed.value = true
                                                Logger.log("DownloadViewModel | Приложение на паузе ошибка загрузки: $gtaPart")
                                            } else if (MainActivity.internetStatus.value == true) {
                                                // Each part is retried at most once until tryAgain
                                                // clears the shared list.
                                                if (!downloadFilesAgain.contains(gtaPart)) {
                                                    downloadFilesAgain.add(gtaPart)
                                                    val retryMessage =
                                                        "DownloadViewModel | Повторная попытка загрузки: $gtaPart | it.message: ${it.message}"
                                                    Logger.log(retryMessage)
                                                    download = true
                                                    downloadAgain = true
                                                    tryAgain.value = true
                                                }

                                                val filesMessage =
                                                    "DownloadViewModel | downloadFiles: ${downloader!!.downloadingFiles.size}"
                                                Logger.log(filesMessage)

                                                // The retry button is shown only when no retry was
                                                // scheduled and the downloader reports no files
                                                // still in progress, so one failing part does not
                                                // interrupt the others.
                                                if (!download && downloader!!.downloadingFiles.size == 0) {
                                                    Logger.log("DownloadViewModel | Ошибка загрузки. Показываем кнопку повтора | downloadFiles: ${downloader!!.downloadingFiles.size}")
                                                    downloader!!.clearDownloadProgress()

                                                    tryAgain.value = false
                                                    noInternet.value = true
                                                }
                                            } else {
                                                // With no connection, progress is cleared and the
                                                // no-internet state is shown at once, without a
                                                // retry.
                                                val noInternetMessage =
                                                    "DownloadViewModel | Нет интернета | Ошибка загрузки: $gtaPart"
                                                Logger.log(noInternetMessage)
                                                downloader!!.clearDownloadProgress()

                                                noInternet.value = true
                                                tryAgain.value = false
                                            }

                                            val errorMessage =
                                                "DownloadViewModel | ErrorFile($gtaPart) | pause: ${paused.value} | crash: ${crashed.value} | internet: ${MainActivity.internetStatus.value} | tryAgain: ${tryAgain.value} | unavailable: ${noInternet.value}"
                                            Logger.log(errorMessage)
                                            Logger.log(it.message)

                                        }

                                        is DownloadResult.Success -> {
                                            // Only the ping is sent here. Whether it goes out
                                            // depends on the flag stored in prefs.
                                            sendFirst("FirstFinishDownload")
                                            val successMessage = "DownloadViewModel | Всё скачалось за: ${it.time} мс"
                                            Logger.log(successMessage)

                                            statusText.value = "Распаковка..."
                                            detailText.value = ""
                                            progress.value = 0

                                            var unpackFailed = false
                                            // Unpacks the parts in order on this coroutine. Each
                                            // unzip runs on IO and returns before the next part
                                            // starts.
                                            for (i in 1..cnt) {
                                                gtaPart = "${MainActivity.app!!.gtaParts["gtapart$i"]}"  // Имя файла части
                                                val gtaPartSize =
                                                    MainActivity.app!!.gtaParts["gtapart${i}size"] // Размер текущего файла

                                                val file = File("$gtaDir/$gtaPart")
                                                // A missing part is skipped without being marked a
                                                // failure.
                                                if (!file.exists()) continue // Если нет файла - продолжаем по циклу

                                                // A part whose length does not match its listed size
                                                // is also skipped without failure, as is a part with
                                                // no size.
                                                if (file.length() == gtaPartSize?.toLong()) { // Размер файла всё ок
                                                    try {
                                                        withContext(Dispatchers.IO) {
                                                            // Part 1 unpacks into the game directory itself, and
                                                            // every later part unpacks into its texdb subfolder.
                                                            if (i > 1) unzip("$gtaDir/$gtaPart", "$gtaDir/texdb")
                                                            else unzip("$gtaDir/$gtaPart", gtaDir)
                                                        }

                                                        // Progress is the share of parts handled, for
                                                        // example 1 of 4 gives 25.
                                                        progress.value =
                                                            ((i.toFloat() / cnt.toFloat()) * 100.0f).toInt()
                                                    } catch (e: Exception) {
                                                        val unzipMessage =
                                                            "DownloadViewModel | Unzip catch: ${e.message}"
                                                        Logger.log(unzipMessage)
                                                        // A broken part is fetched again on retry; a cancelled unpack keeps it.
                                                        if (e !is CancellationException) {
                                                            // Deleting the file makes its length 0, so the next
                                                            // startDownload downloads it again.
                                                            file.delete()
                                                            unpackFailed = true
                                                        }
                                                    }
                                                }
                                            }

                                            // The retry shows only once every part has been tried.
                                            if (unpackFailed) crashed.value = true else unpackDone.value = true
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // A part that is already complete adds its full size to both totals, so
                        // the overall progress starts at its share.
                        val doneMessage =
                            "DownloadViewModel | $gtaPart СКАЧАН. Добавляем к прогрессу размер файла: $gtaPartSize"
                        Logger.log(doneMessage)
                        gtaPartSize?.let {
                            downloader!!.totalBytes += it
                            downloader!!.totalSize += it
                        }
                    }
                }
            }
        } else { // нет интернета
            // Without a connection, nothing is checked or deleted. Only progress is cleared and
            // noInternet is raised, which lets the next call through the guard.
            Logger.log("DownloadViewModel | Интернет отсутствует")
            downloader!!.clearDownloadProgress()

            noInternet.value = true
        }
    }
}
