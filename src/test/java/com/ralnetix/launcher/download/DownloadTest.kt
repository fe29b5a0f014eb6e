/*
 * Tests the parts download that runs between the config and servers screens against the stub
 * server: resuming partial files, progress and speed, one automatic retry and then a retry button,
 * unpack failures, one download for concurrent requests, offline behaviour, held back presses,
 * changed md5s, start and finish pings, and zip entries leading outside their folder. The stub
 * logs each part request as "GET /mobile/<name> bytes=<start>-", so the tests read from the log
 * where each download started.
 */
package com.ralnetix.launcher.download

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.config.ConfigList
import app.download.DownloadViewModel
import com.ralnetix.launcher.MainActivity
import com.ralnetix.launcher.R
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import app.download2.DownloadResult
import app.download2.Downloader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import stubserver.StubServer
import testsupport.AppTest
import testsupport.Screens

@RunWith(RobolectricTestRunner::class)
class DownloadTest : AppTest() {

    /**
     * These are getters, so every use reads from the application of the running test.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private val downloads get() = context.getSharedPreferences("Downloads", Context.MODE_PRIVATE)

    /**
     * The space after the name keeps the filter to exactly that part's requests.
     */
    private fun partRequests(name: String) = StubServer.requests().filter { it.startsWith("GET /mobile/$name ") }

    private fun startDownload(vararg installed: Int): MainActivity {
        Screens.grantStorage()
        Screens.installParts(*installed)
        // The log is cleared after the parts are installed, so only requests from this start
        // onward are counted.
        StubServer.clearLog()
        return Screens.start()
    }

    private fun setOnline(online: Boolean) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Online is a connected Wi-Fi network; offline is no active network at all.
        shadowOf(cm).setActiveNetworkInfo(if (online) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null)
    }

    @Test
    fun partsAreDownloadedResumingUnpackedAndTheServersScreenFollows() {
        val part1 = StubServer.file("gtapart1.zip")
        // Part 1 is left with only its first 1000 bytes, and its saved md5 matches the server's
        // file, so the launcher keeps the partial file and resumes it from byte 1000 instead of
        // starting over.
        File(Screens.gameDir, "gtapart1.zip").writeBytes(part1.readBytes().copyOf(1000))
        downloads.edit().putString("gtapart1md5", Screens.md5(part1)).commit()
        val activity = startDownload()
        Screens.waitFor(activity, R.id.ServersFragment, 60000)

        assertEquals(listOf("GET /mobile/gtapart1.zip bytes=1000-"), partRequests("gtapart1.zip"))
        assertEquals(listOf("GET /mobile/gtapart2.zip bytes=0-"), partRequests("gtapart2.zip"))
        assertEquals(Screens.md5(part1), Screens.md5(File(Screens.gameDir, "gtapart1.zip")))
        assertTrue(File(Screens.gameDir, "data/gta.dat").exists())
        assertTrue(File(Screens.gameDir, "texdb/textures1.txd").exists() && File(Screens.gameDir, "texdb/textures2.txd").exists())
        // The md5 of a freshly fetched part is stored under gtapart<N>md5 in the "Downloads"
        // preferences.
        assertEquals(Screens.md5(StubServer.file("gtapart3.zip")), downloads.getString("gtapart3md5", null))
    }

    @Test
    fun progressAndSpeedAreShownAsBytesArrive() {
        val progress = ArrayList<Int>()
        val details = ArrayList<String>()
        Screens.grantStorage()
        // The callbacks are registered before the activity starts, so the download fragment's
        // LiveData is observed from its first view on.
        val activity = Screens.start { it.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: android.os.Bundle?) {
                if (f !is DownloadFragment) return
                val model = ViewModelProvider(f)[DownloadViewModel::class.java]
                model.progress.observeForever { progress.add(it) }
                model.detailText.observeForever { details.add(it) }
            }
        }, true) }
        Screens.waitFor(activity, R.id.ServersFragment, 60000)
        // Progress must pass through an intermediate percentage and reach 100, and at least one
        // detail text must match the speed format.
        assertTrue("progress $progress", progress.any { it in 1..99 } && 100 in progress)
        assertTrue("speed $details", details.any { Regex("^\\d+([.,]\\d)? ([KMGTPE]B/сек|B)$").matches(it) })
    }

    @Test
    fun aBrokenPartIsRetriedOnceFromWhereItStopped() {
        // Parts 1 and 3 are installed, so only part 2 downloads; its first response breaks after
        // 700 bytes, and the single automatic retry asks from byte 700 and completes the file.
        StubServer.breakNext("gtapart2.zip", 700, 1)
        val activity = startDownload(1, 3)
        Screens.waitFor(activity, R.id.ServersFragment, 60000)
        assertEquals(listOf("GET /mobile/gtapart2.zip bytes=0-", "GET /mobile/gtapart2.zip bytes=700-"), partRequests("gtapart2.zip"))
        assertEquals(Screens.md5(StubServer.file("gtapart2.zip")), Screens.md5(File(Screens.gameDir, "gtapart2.zip")))
    }

    @Test
    fun aPartFailingAgainShowsRetryAndTheButtonResumesIt() {
        // This time two responses break at byte 0, so both the first try and the automatic retry
        // fail, and the retry button is left to the user.
        StubServer.breakNext("gtapart2.zip", 0, 2)
        val activity = startDownload(1, 3)
        Screens.waitFor(activity, R.id.DownloadFragment)
        val retry = activity.findViewById<View>(R.id.download)
        Screens.idleUntil("retry button") { retry.visibility == View.VISIBLE }
        assertEquals("the part was tried twice", 2, partRequests("gtapart2.zip").size)
        retry.performClick()
        Screens.waitFor(activity, R.id.ServersFragment, 60000)
        assertEquals(3, partRequests("gtapart2.zip").size)
    }

    @Test
    fun aPartThatFailsToUnpackIsNotReportedDoneAndTheRetryFetchesIt() {
        // A plain file named texdb stands where parts 2 and 3 unpack, so unpacking them fails.
        val texdb = File(Screens.gameDir, "texdb").apply { writeText("a file where the folder goes") }
        val activity = startDownload()
        Screens.waitFor(activity, R.id.DownloadFragment)
        val retry = activity.findViewById<View>(R.id.download)
        Screens.idleUntil("retry button", 60000) { retry.visibility == View.VISIBLE }
        assertEquals(R.id.DownloadFragment, Screens.destination(activity))
        // Both parts that unpack into texdb failed, and the retry shows only after the last was tried.
        for (part in 2..3) assertFalse(File(Screens.gameDir, "gtapart$part.zip").exists())
        texdb.delete()
        StubServer.clearLog()
        retry.performClick()
        Screens.waitFor(activity, R.id.ServersFragment, 60000)
        // The retry fetches part 2 from byte 0, since its failed zip was removed.
        assertEquals(listOf("GET /mobile/gtapart2.zip bytes=0-"), partRequests("gtapart2.zip"))
        assertTrue(File(Screens.gameDir, "texdb/textures1.txd").exists())
    }

    @Test
    fun aPartAskedForTwiceAtOnceIsDownloadedOnce() = runBlocking {
        val downloader = Downloader("https://cdn-two.example/mobile/")
        val dir = File(context.cacheDir, "parts").path
        StubServer.clearLog()
        // Holding the downloader's mutex makes both coroutines start and wait on it; the 300 ms
        // sleep gives them time to queue before the lock is released.
        downloader.mutex.lock()
        val both = (1..2).map { async(Dispatchers.IO) { downloader.download("gtapart1.zip", dir, 0L, false).toList() } }
        Thread.sleep(300)
        downloader.mutex.unlock()
        val results = both.awaitAll().flatten()
        // Only one of the two flows reports Info, and only one request reaches the server, so the
        // second caller gets no download of its own.
        assertEquals(1, results.count { it is DownloadResult.Info })
        assertEquals(1, partRequests("gtapart1.zip").size)
        assertEquals(Screens.md5(StubServer.file("gtapart1.zip")), Screens.md5(File(dir, "gtapart1.zip")))
    }

    /** A saved list read within the hour: the config screen needs no network to reach the download screen. */
    private fun startOfflineAtDownload(): MainActivity {
        // LastUpdate is saved in seconds as now, so the list counts as fresh and is not fetched.
        context.getSharedPreferences("Config", Context.MODE_PRIVATE).edit()
            .putString("List", StubServer.listText()).putLong("LastUpdate", System.currentTimeMillis() / 1000).commit()
        setOnline(false)
        val activity = startDownload(1, 3)
        Screens.waitFor(activity, R.id.DownloadFragment)
        return activity
    }

    @Test
    fun withoutInternetTheRetryShowsAndTheDownloadGoesOnWhenInternetReturns() {
        val activity = startOfflineAtDownload()
        val retry = activity.findViewById<View>(R.id.download)
        Screens.idleUntil("retry button") { retry.visibility == View.VISIBLE }
        setOnline(true)
        // internetStatus is set by hand, as the connectivity broadcast would set it, to tell the
        // download screen the network is back.
        MainActivity.internetStatus.value = true
        Screens.waitFor(activity, R.id.ServersFragment, 60000)
    }

    @Test
    fun backIsHeldOnTheDownloadScreen() {
        val activity = startOfflineAtDownload()
        activity.onBackPressedDispatcher.onBackPressed()
        // An always-true condition just lets pending main-thread work run.
        Screens.idleUntil("back handled") { true }
        assertEquals(R.id.DownloadFragment, Screens.destination(activity))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aPartWhoseMd5ChangedIsDeletedAndFetchedAgain() {
        Screens.grantStorage()
        Screens.installParts()
        // An md5 other than the list's marks the installed part 1 as outdated: it is deleted and
        // fetched from byte 0, its new md5 is stored, and part 2 is left alone.
        downloads.edit().putString("gtapart1md5", "old").commit()
        StubServer.clearLog()
        val activity = Screens.start()
        Screens.waitFor(activity, R.id.ServersFragment, 60000)
        assertEquals(listOf("GET /mobile/gtapart1.zip bytes=0-"), partRequests("gtapart1.zip"))
        assertEquals(Screens.md5(StubServer.file("gtapart1.zip")), downloads.getString("gtapart1md5", null))
        assertTrue(partRequests("gtapart2.zip").isEmpty())
    }

    @Test
    fun downloadPingsAreSentUntilAnsweredThenNotAgain() {
        val activity = startDownload(1, 3)
        Screens.waitFor(activity, R.id.ServersFragment, 60000)
        Screens.idleUntil("pings received") { StubServer.pings("startdownloadmobile") > 0 && StubServer.pings("finishdownloadmobile") > 0 }
        // Ping counts are read once both kinds have arrived; later counts are compared against
        // these.
        val starts = StubServer.pings("startdownloadmobile")
        val finishes = StubServer.pings("finishdownloadmobile")
        // The download screen may close before an answer is read; the flags stand as an answered ping leaves them.
        downloads.edit().putBoolean("FirstDownload", true).putBoolean("FirstFinishDownload", true).commit()

        // A part goes missing: play leads to the download screen again, which sends nothing now.
        File(Screens.gameDir, "gtapart2.zip").delete()
        Screens.enterNick(activity, "Player")
        activity.findViewById<View>(R.id.settingsButton).performClick()
        val part = File(Screens.gameDir, "gtapart2.zip")
        // The part is fetched again until its length matches the server's file.
        Screens.idleUntil("part fetched again", 60000) { part.length() == StubServer.file("gtapart2.zip").length() }
        Screens.waitFor(activity, R.id.ServersFragment, 60000)
        // A short wait lets any late ping reach the stub before the counts are compared.
        Thread.sleep(300)
        assertEquals(starts, StubServer.pings("startdownloadmobile"))
        assertEquals(finishes, StubServer.pings("finishdownloadmobile"))
    }

    @Test
    fun zipEntriesOutsideTheFolderAreRefused() {
        val dir = File(context.cacheDir, "game").apply { mkdirs() }
        val evil = File(context.cacheDir, "evil.zip")
        ZipOutputStream(evil.outputStream()).use {
            // The first entry's path climbs out of the target folder; the second stays inside.
            it.putNextEntry(ZipEntry("../outside.txt")); it.write(1); it.closeEntry()
            it.putNextEntry(ZipEntry("inside.txt")); it.write(2); it.closeEntry()
        }
        try {
            // unzip must throw IOException for such an entry and write nothing next to the folder.
            DownloadViewModel(context).unzip(evil.path, dir.path)
            fail("an entry outside the folder is refused")
        } catch (expected: IOException) {
        }
        assertFalse(File(context.cacheDir, "outside.txt").exists())

        // The parts check skips such an entry and unpacks the rest.
        Screens.freshProcess()
        // KotlinStdlib.cacheDir, with its trailing slash, is the folder where checkDownloads looks
        // for the part.
        util.KotlinStdlib.cacheDir = dir.path + "/"
        evil.copyTo(File(dir, "evil.zip"))
        // The saved md5 equals the list's and the size equals the file's, so the part counts as
        // present and is only unpacked, not downloaded.
        downloads.edit().putString("gtapart1md5", "m").commit()
        val list = ConfigList(context)
        list.gtaParts.putAll(mapOf("gtapart1" to "evil.zip", "gtapart1size" to evil.length().toString(), "gtapart1md5" to "m"))
        list.partCount = 1
        runBlocking { list.checkDownloads() }
        assertFalse(File(context.cacheDir, "outside.txt").exists())
        assertTrue(File(dir, "inside.txt").exists())
    }
}
