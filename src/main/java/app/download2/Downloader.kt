/*
 * Keeps shared progress state for a batch of file downloads and hands out one Flow of
 * DownloadResult per file. Each flow is built from DownloadFileCoroutine with this Downloader
 * passed in, and flowOn runs it on the IO dispatcher. calcSpeed turns bytesSinceSample into a
 * moving average over up to five one-second samples. clearDownloadProgress zeroes the counters
 * between batches, and finishDownloadFile removes a completed name from downloadingFiles under
 * mutex and reports when the batch is empty.
 */
package app.download2

import util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.Retrofit

class Downloader(baseUrl: String) {

    val api: DownloadApi

    init {
        api = Retrofit.Builder()
            .baseUrl(baseUrl)
            .build()
            .create(DownloadApi::class.java)
    }

    var totalBytes: Long = 0 // Кол-во байтов, которое скачали
    var startTime = 0L

    private var lastSampleTime = 0L // Время предыдущего замера
    private var sampleCount = 0 // счетчик
    var bytesSinceSample: Long = 0 // кол-во байт со времени последнего замера
    var totalSize = 0L // Общий размер всех файлов

    var lastPercent = 0

    val downloadingFiles = ArrayList<String>()

    /**
     * The newest sample is at index 0 and unfilled slots stay 0, so summing all five and dividing
     * by sampleCount averages only the real samples.
     */
    private val speedSamples = LongArray(5) { 0L }
    val mutex = Mutex()

    /**
     * Reads and writes the state of e, not this. Returns -1 when less than a second has passed
     * since the last sample or when no bytes arrived, and the sample timestamp is reset even in
     * the second case.
     */
    fun calcSpeed(e: Downloader): Long {
        val current = System.currentTimeMillis()
        if (current - e.lastSampleTime >= 1000) {
            e.lastSampleTime = System.currentTimeMillis()
            if (e.bytesSinceSample > 0) {
                val speedBytesSinceSample = e.bytesSinceSample
                e.bytesSinceSample = 0
                val totalBytes = speedBytesSinceSample

                if (e.sampleCount < 5) {
                    e.sampleCount += 1
                }

                // Удаляем последнее, старшее значение e.speedSamples[4]
                for (j in 4 downTo 1) {
                    e.speedSamples[j] = e.speedSamples[j - 1]
                }
                e.speedSamples[0] = totalBytes

                // Формируем общее
                var sum = 0L
                e.speedSamples.forEach { speedSample -> sum += speedSample }

                // sampleCount is at least 1 here. For example, after samples 300 and 500 the sum
                // is 800 and sampleCount is 2, giving 400 bytes per sample.
                val speedAv = sum / e.sampleCount
                return speedAv
            }
        }
        return -1L
    }

    /**
     * Leaves downloadingFiles untouched and resets only the counters and samples.
     */
    fun clearDownloadProgress() {
        Logger.log("Downloader | clearDownloadProgress")
        // Обнуляем всё
        startTime = 0
        totalBytes = 0
        lastPercent = 0
        lastSampleTime = 0
        sampleCount = 0
        bytesSinceSample = 0
        for (i in 0..4) {
            speedSamples[i] = 0
        }
        totalSize = 0
    }

    /**
     * Returns true only for the call that removes the last name. An unknown or already removed
     * name gives false without changing the list.
     */
    suspend fun finishDownloadFile(fileName: String): Boolean {
        Logger.log("Downloader | finishDownloadFile | $fileName")
        mutex.withLock {
            if (!downloadingFiles.contains(fileName)) {
                Logger.log("Downloader | $fileName НЕТ в списке загружаемых")
                return false
            } else {
                val downloadingFiles = downloadingFiles
                Logger.log("Downloader | $fileName ЕСТЬ в списке загружаемых: $downloadingFiles")
                downloadingFiles.remove(fileName)
                Logger.log("Downloader | finishDownloadFile($fileName) | список после удаления: $downloadingFiles")
                Logger.log("Downloader | downloadFileCount: ${downloadingFiles.size}")
                Logger.log("Downloader | ещё качаются: $downloadingFiles")
                return downloadingFiles.isEmpty()
            }
        }
    }

    fun download(
        url: String,
        fileName: String,
        offset: Long,
        isAndroidOld: Boolean
    ): Flow<DownloadResult> {
        return flow(DownloadFileCoroutine(this, url, offset, isAndroidOld, fileName))
            .flowOn(Dispatchers.IO)
    }
}
