/*
 * Downloads one file into a shared Downloader session and reports through the FlowCollector it is
 * invoked with. Under the Downloader's mutex it first refuses a file name that is already
 * registered, then registers it. It then requests the bytes from startOffset onward and appends
 * them to targetDir/fileName. Each chunk's count goes into the shared totals, and Speed and
 * Progress results are emitted from there. When the file ends it emits SuccessFile; if
 * finishDownloadFile reports true, it also resets the shared totals and emits an overall Success.
 * On an IOException it emits FileError after either rolling back this file's counted bytes or
 * removing the name from the registered set.
 */
package app.download2

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.withLock
import util.Logger

class DownloadFileCoroutine(
    private val downloader: Downloader,
    private val fileName: String,
    private val startOffset: Long,
    private val resumeFlag: Boolean,
    private val targetDir: String,
) : suspend (FlowCollector<DownloadResult>) -> Unit {

    override suspend fun invoke(
        coroutineScope: FlowCollector<DownloadResult>
    ) {
        // Проверяем и добавляем в список скачиваемых

        //Проверяем есть ли файл в списке скачиваемых (проверка и добавление под одной блокировкой)
        downloader.mutex.withLock {
            if (downloader.downloadingFiles.contains(fileName)) {
                coroutineScope.emit(
                    DownloadResult.Info("$fileName: Файл уже качается")
                )
                // This return leaves invoke from inside withLock, which still unlocks the mutex on
                // the way out.
                return
            }
            Logger.log("Downloader | downloadFile($fileName) | " +
                    "Список до добавления: ${downloader.downloadingFiles}")
            downloader.downloadingFiles.add(fileName)
            Logger.log("Downloader | downloadFile($fileName) | " +
                    "Список после добавления: ${downloader.downloadingFiles}")
        }

        try {
            // The Range value asks the server for the rest of the file, for example "bytes=1000-"
            // when startOffset is 1000.
            val response = downloader.api.downloadFile(fileName, "bytes=$startOffset-")

            if (response.isSuccessful) {
                with(response.body()!!) {
                    contentLength()
                    val inputStream = source().inputStream()

                    // Only the first file to get a response sets startTime, so the overall Success
                    // duration counts from that moment.
                    if (downloader.startTime == 0L) {
                        downloader.startTime = System.currentTimeMillis()
                    }

                    //Если это повторная загрузка с какого-то места - надо сразу добавить прогресс
                    if (resumeFlag) {
                        Logger.log("Downloader | downloadFile($fileName) | Добавляем " +
                                "прогресс при повторной загрузке: $startOffset")
                        // The bytes already on disk count toward overall progress, so the
                        // percentage does not restart when a download resumes.
                        downloader.totalBytes += startOffset
                    }

                    // fileBytes starts at startOffset, so a rollback removes both the resumed
                    // prefix and the bytes read in this call.
                    var fileBytes = startOffset
                    val startTime = System.currentTimeMillis()

                    File(targetDir).mkdirs()
                    val dest = File("$targetDir/$fileName")
                    // Append mode is used only when startOffset is above zero. If the file cannot
                    // be opened, the input stream is closed and the exception goes to the outer
                    // catch, which unregisters the name.
                    val fos = try { FileOutputStream(dest, startOffset > 0) } catch (e: IOException) { inputStream.close(); throw e }
                    val buffer = ByteArray(4096)
                    var bytesRead: Int

                    try {
                        inputStream.let { inStream ->
                            while (inStream.read(buffer).also { bytesRead = it } != -1) {
                                fos.write(buffer, 0, bytesRead)
                                fileBytes += bytesRead
                                // Every chunk updates the shared counters under the mutex, because
                                // other file coroutines change the same fields.
                                downloader.mutex.withLock {
                                    downloader.totalBytes += bytesRead
                                    downloader.bytesSinceSample += bytesRead
                                    // A negative value from calcSpeed means there is no sample to
                                    // report yet.
                                    val speed = downloader.calcSpeed(downloader)
                                    if (speed >= 0L) {
                                        coroutineScope.emit(DownloadResult.Speed(speed))
                                    }
                                    // For example, totalBytes 512 of totalSize 2048 gives 25.
                                    // Progress is emitted only when this percent is higher than
                                    // lastPercent.
                                    val percent = (downloader.totalBytes.toFloat() / downloader.totalSize * 100.0f).toInt()
                                    if (downloader.lastPercent < percent) {
                                        coroutineScope.emit(DownloadResult.Progress(percent, downloader.totalBytes, downloader.totalSize))
                                        downloader.lastPercent = percent
                                    }
                                }
                            }
                        }

                        fos.flush()
                        // This time runs from when the response arrived, not from the request.
                        val downloadTime = System.currentTimeMillis() - startTime
                        coroutineScope.emit(DownloadResult.SuccessFile(downloadTime))

                        // The session-wide fields are reset only when finishDownloadFile returns
                        // true.
                        if (downloader.finishDownloadFile(fileName)) {
                            Logger.log("Downloader | clearDownloadInfo")
                            downloader.totalSize = 0L
                            downloader.clearDownloadProgress()
                            coroutineScope.emit(DownloadResult.Success(System.currentTimeMillis() - downloader.startTime))
                            downloader.startTime = 0L
                        }
                    } catch (e: IOException) {
                        // Откатываем прогресс этого файла
                        downloader.mutex.withLock {
                            // This removes what this file added, for example 1500 after a resume
                            // from 1000 that read 500 bytes before failing.
                            downloader.totalBytes -= fileBytes
                        }
                        fos.flush()
                        if (downloader.finishDownloadFile(fileName)) {
                            downloader.startTime = 0L
                        }
                        coroutineScope.emit(DownloadResult.FileError(
                            "$fileName: ${e.message}}",
                            e))
                    } finally {
                        // Both streams are closed on every path once the loop has started.
                        inputStream.close()
                        fos.close()
                    }
                }
            }

        } catch (e: IOException) {
            // This runs when the request or the file opening throws, so the name is freed and the
            // file can be retried.
            downloader.mutex.withLock {
                Logger.log("Downloader | catch (e: IOException) | $fileName | " +
                        "список до удаления: ${downloader.downloadingFiles}")
                downloader.downloadingFiles.remove(fileName)
                Logger.log("Downloader | catch (e: IOException) | $fileName | " +
                        "список после удаления: ${downloader.downloadingFiles}")
            }
            coroutineScope.emit(DownloadResult.FileError(
                "$fileName: ${e.message}}",
                e))
        }
    }
}
