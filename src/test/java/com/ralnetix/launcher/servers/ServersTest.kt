/*
 * Exercises the launcher's servers screen through MainActivity under Robolectric. Most tests begin
 * with Screens.startAtServers, which leaves storage granted, the three part zips installed and the
 * server rows loaded. They then act on views and check the result in the "Saved" and config
 * preferences, in toasts, in intents the activity starts, or in requests counted by StubServer.
 * AppTest resets MainActivity's static state before each test and destroys the activity after it,
 * so values such as internetStatus or app set here do not reach the next test. Waits go through
 * Screens.idleUntil, which pumps the main looper until background work finishes or 20 s pass.
 */
package com.ralnetix.launcher.servers

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.TextView
import com.ralnetix.core.GTASA
import com.ralnetix.launcher.MainActivity
import com.ralnetix.launcher.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testsupport.AppTest
import testsupport.Screens

@RunWith(RobolectricTestRunner::class)
class ServersTest : AppTest() {

    /**
     * Read on every access rather than stored, so it always opens the preferences of the
     * Application Robolectric has at that moment.
     */
    private val saved get() = RuntimeEnvironment.getApplication().getSharedPreferences("Saved", Context.MODE_PRIVATE)

    private fun nickInput(activity: MainActivity) = activity.findViewById<AutoCompleteTextView>(R.id.nick_input)

    private fun enterNick(activity: MainActivity, text: String) = Screens.enterNick(activity, text)

    /**
     * Play is bound to the view with id settingsButton; the tests judge its click only by the
     * toast, navigation or game start it causes.
     */
    private fun play(activity: MainActivity) = activity.findViewById<View>(R.id.settingsButton).performClick()

    /**
     * Pumps the looper until the activity has started something and returns that intent. The elvis
     * keeps the first intent found, because nextStartedActivity removes it from the shadow's queue
     * and a later poll in the same wait would give null. After idleUntil's 20 s default the test
     * fails.
     */
    private fun awaitGame(activity: MainActivity): Intent {
        var started: Intent? = null
        Screens.idleUntil("game start") {
            started = started ?: shadowOf(activity).nextStartedActivity
            started != null
        }
        return started!!
    }

    @Test
    fun listShowsOneRowPerServerSelectsLastIpAndATapSavesIt() {
        saved.edit().putString("LastIP", "127.0.0.1:7772").commit()
        val activity = Screens.startAtServers()
        val list = Screens.rows(activity)
        // The two rows come from StubServer's two "ip" lines; its "iptest" and "ipdm" lines give
        // no row here.
        assertEquals(2, list.adapter!!.itemCount)
        assertTrue(list.findViewHolderForAdapterPosition(1)!!.itemView.isSelected)
        assertEquals("Stub Server 2", (list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.server_name)).text)

        Screens.tapRow(activity, 0)
        assertEquals("127.0.0.1:7771", saved.getString("LastIP", null))
        assertTrue(Screens.rows(activity).findViewHolderForAdapterPosition(0)!!.itemView.isSelected)
    }

    @Test
    fun aSecondTapOnTheSelectedRowWithin250MsStartsTheGame() {
        val activity = Screens.startAtServers()
        enterNick(activity, "Player One")
        Screens.tapRow(activity, 1)
        // Waiting 300 ms makes the next tap on the already selected row 1 count as a new selection
        // rather than a second tap.
        Thread.sleep(300)
        Screens.tapRow(activity, 1)
        Thread.sleep(100)
        assertNull("a slow second tap only selects", shadowOf(activity).nextStartedActivity)
        // 100 ms plus 30 ms puts the third tap about 130 ms after the second, inside the 250 ms
        // window, so it starts GTASA.
        Thread.sleep(30)
        Screens.tapRow(activity, 1)
        val game = awaitGame(activity)
        assertEquals(GTASA::class.java.name, game.component!!.className)
        // The nick was typed as "Player One"; the space reaches the game as an underscore.
        assertEquals("Player_One", game.getStringExtra("Nick"))
        assertEquals("127.0.0.1", game.getStringExtra("Address"))
        assertEquals(7772, game.getIntExtra("Port", 0))
        // The remaining launch extras are only required to be present.
        assertTrue(game.hasExtra("AndroidID") && game.hasExtra("SavePasswords") && game.hasExtra("AutoLoginPassword") && game.hasExtra("IsTablet"))
    }

    @Test
    fun playIsRefusedWithAnEmptyNickOfflineOrWhileUnpacking() {
        val activity = Screens.startAtServers()
        // Play with nothing typed in the nick field is refused with a toast.
        play(activity)
        assertEquals("Ник пуст!", Screens.lastToast())
        enterNick(activity, "Player")
        // Setting internetStatus to false by hand makes play show a different toast.
        MainActivity.internetStatus.value = false
        play(activity)
        assertEquals("Проверь интернет соединение и повтори попытку", Screens.lastToast())
        MainActivity.internetStatus.value = true
        // Turning unpacking on shows its toast by itself, before any click, which the next line
        // checks.
        MainActivity.app!!.unpacking.value = true
        assertEquals("Файлы распаковываются! Подожди", Screens.lastToast())
        // Clearing Robolectric's toast record makes the following check prove that play shows the
        // toast again, rather than reading the one from the line above.
        org.robolectric.shadows.ShadowToast.reset()
        play(activity)
        assertEquals("Файлы распаковываются! Подожди", Screens.lastToast())
        // Sleeping past the 250 ms double-tap window and idling once gives any late start a
        // chance, so the null below means play started nothing.
        Thread.sleep(300)
        Screens.idleUntil("no game") { true }
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun playWithAPartMissingOpensTheDownloadScreen() {
        val activity = Screens.startAtServers()
        enterNick(activity, "Player")
        // The part is removed after the startup checks have passed, so only the check made on play
        // finds it missing and opens DownloadFragment.
        File(Screens.gameDir, "gtapart2.zip").delete()
        play(activity)
        Screens.waitFor(activity, R.id.DownloadFragment)
    }

    @Test
    fun nickIsKeptPerServerAndTheSetNickButtonFillsItIn() {
        val activity = Screens.startAtServers()
        enterNick(activity, "First Nick")
        // Leaving the field saves NickName at once, before any play.
        assertEquals("First Nick", saved.getString("NickName", null))
        play(activity)
        awaitGame(activity)
        assertTrue(saved.getString("Nicks", "")!!.contains("First Nick"))

        // ServersNicks stores each server's nick as JSON, with the address under "first" and the
        // nick under "second".
        assertTrue(saved.getString("ServersNicks", "")!!.contains("\"first\":\"127.0.0.1:7771\",\"second\":\"First Nick\""))

        enterNick(activity, "Other")
        play(activity)
        awaitGame(activity)
        // After playing with "Other" on the same server, its address still occurs once, so the
        // earlier entry was replaced rather than added to.
        assertEquals("one nick per server", 1, Regex("127.0.0.1:7771").findAll(saved.getString("ServersNicks", "")!!).count())

        enterNick(activity, "Third")
        // Row 0's saved nick is "Other" while the field holds "Third", so tapping the row shows
        // set_nick_button, and clicking it copies "Other" into the field.
        Screens.tapRow(activity, 0)
        val setNick = activity.findViewById<View>(R.id.set_nick_button)
        assertEquals(View.VISIBLE, setNick.visibility)
        setNick.performClick()
        Screens.idleUntil("nick filled in") { nickInput(activity).text.toString() == "Other" }
        assertEquals(View.GONE, setNick.visibility)
    }

    @Test
    fun nickFieldCommandsAddServersToggleLogsAndAreNotKeptAsNick() {
        val activity = Screens.startAtServers()
        nickInput(activity).onEditorAction(EditorInfo.IME_ACTION_NEXT)
        enterNick(activity, "Player")
        // "TestServer" acts as a command: it adds the test row and sets TestServerActivated, and
        // the field goes back to the nick entered before, "Player", so the command is not kept as
        // a nick.
        enterNick(activity, "TestServer")
        assertEquals(3, Screens.rows(activity).adapter!!.itemCount)
        assertTrue(MainActivity.app!!.configPrefs.getBoolean("TestServerActivated", false))
        assertEquals("Player", nickInput(activity).text.toString())
        // A second TestServer only gives the already-active toast and leaves the row count at 3.
        enterNick(activity, "TestServer")
        assertEquals("Тест сервер уже активирован!", Screens.lastToast())
        assertEquals(3, Screens.rows(activity).adapter!!.itemCount)

        // "LS" followed by an address stores the address in LocalServerAddress and appends one
        // host with the fixed local label, which becomes the fourth row.
        enterNick(activity, "LS127.0.0.1:7001")
        assertEquals("127.0.0.1:7001", MainActivity.app!!.configPrefs.getString("LocalServerAddress", null))
        assertEquals("Локалка", MainActivity.app!!.hostNames.last())
        assertEquals(4, Screens.rows(activity).adapter!!.itemCount)
        enterNick(activity, "LS127.0.0.1:7002")
        assertEquals(listOf("127.0.0.1:7002"), MainActivity.app!!.hosts.filter { it.startsWith("127.0.0.1:700") })
        assertEquals(4, Screens.rows(activity).adapter!!.itemCount)

        enterNick(activity, "log")
        assertTrue(MainActivity.logsEnabled && MainActivity.prefs!!.getBoolean("ActivateLogs", false))
        // "logan" begins with "log" but is saved as the nick, so only the whole word acts as a
        // command; logging stays on from the line above.
        enterNick(activity, "logan")
        assertTrue("a nick that starts with a command word is a nick", MainActivity.logsEnabled)
        assertEquals("logan", saved.getString("NickName", null))
    }

    @Test
    fun sendLLSharesTheLauncherLog() {
        val activity = Screens.startAtServers()
        // The log is written to the game folder first so that there is a file to share.
        File(Screens.gameDir, "LauncherLogs.txt").writeText("log line\n")
        enterNick(activity, "SendLL")
        // The chooser is already queued after enterNick's single idle, so no further wait is
        // needed.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The log goes out as a content URI, which is why Screens.freshProcess clears
        // FileProvider's cached roots between tests.
        assertEquals("content", send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.scheme)
    }

    @Test
    fun aCrashMarkerIsDeletedAndOpensTheCrashLog() {
        val marker = File(Screens.gameDir, "SAMP/ShowCrash.txt")
        marker.parentFile!!.mkdirs()
        marker.writeText("1")
        // Started by hand instead of with startAtServers, because that helper waits for
        // ServersFragment, which a start with the marker present does not reach.
        val activity = Screens.run { grantStorage(); installParts(); start() }
        Screens.waitFor(activity, R.id.CrashLogFragment)
        assertFalse(marker.exists())
    }

    @Test
    fun aNewerLauncherIsDownloadedCheckedAndOffered() {
        StubServer.ensureStarted()
        val stale = File(Screens.gameDir, "launcher.apk")
        // A launcher.apk with other bytes is left in the game folder so the test can see it
        // replaced by the download.
        stale.writeText("old")
        // apkVersion is set before the start, so the list fetched at startup offers "1.05" instead
        // of the "1.0" that freshProcess wrote.
        val activity = Screens.run { StubServer.apkVersion = "1.05"; grantStorage(); installParts(); start() }
        Screens.waitFor(activity, R.id.ServersFragment)
        val panel = activity.findViewById<View>(R.id.progressLayout)
        Screens.idleUntil("update panel") { panel.visibility == View.VISIBLE }
        // Matching hashes show that the stale file was overwritten with the served launcher.apk
        // before the panel appeared.
        assertEquals(Screens.md5(StubServer.file("launcher.apk")), Screens.md5(stale))

        activity.findViewById<View>(R.id.downloadButton).performClick()
        val install = shadowOf(activity).nextStartedActivity
        // downloadButton starts the package installer intent, recognised by its APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.type)

        activity.findViewById<View>(R.id.helpButton).performClick()
        assertEquals(View.GONE, panel.visibility)
    }

    @Test
    fun aLauncherApkAlreadyInPlaceIsOfferedWithoutADownload() {
        StubServer.ensureStarted()
        // An exact copy of the served apk is already in place; clearLog makes the check below see
        // only this start's requests.
        StubServer.file("launcher.apk").copyTo(File(Screens.gameDir, "launcher.apk"))
        StubServer.clearLog()
        val activity = Screens.run { StubServer.apkVersion = "1.05"; grantStorage(); installParts(); start() }
        Screens.waitFor(activity, R.id.ServersFragment)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progressLayout).visibility)
        // No request names launcher.apk, so the file already in place was offered without fetching
        // it.
        assertTrue(StubServer.requests().none { it.contains("launcher.apk") })
    }

    @Test
    fun leavingTheScreenStopsTheLauncherDownloadAndComingBackStartsItAgain() {
        StubServer.ensureStarted()
        // hold makes StubServer keep the launcher.apk request waiting until release, so the
        // download is still running when the screen is left.
        StubServer.hold("launcher.apk")
        StubServer.clearLog()
        val activity = Screens.run { StubServer.apkVersion = "1.05"; grantStorage(); installParts(); start() }
        Screens.waitFor(activity, R.id.ServersFragment)
        Screens.idleUntil("apk asked for") { StubServer.requests().any { it.contains("launcher.apk") } }
        activity.findViewById<View>(R.id.infoButton).performClick()
        Screens.waitFor(activity, R.id.SavedNicksFragment)
        // The request is released only after leaving, so its answer arrives after the download was
        // stopped.
        StubServer.release("launcher.apk")
        activity.onBackPressedDispatcher.onBackPressed()
        Screens.waitFor(activity, R.id.ServersFragment)
        val panel = activity.findViewById<View>(R.id.progressLayout)
        Screens.idleUntil("update panel") { panel.visibility == View.VISIBLE }
        // There are two requests: the one cut off by leaving, and a fresh one when the servers
        // screen came back.
        assertEquals(2, StubServer.requests().count { it.contains("launcher.apk") })
        assertEquals(Screens.md5(StubServer.file("launcher.apk")), Screens.md5(File(Screens.gameDir, "launcher.apk")))
    }

    @Test
    fun firstStartPingsAreSentUntilAnsweredThenNotAgain() {
        val activity = Screens.startAtServers()
        Screens.idleUntil("launcher ping remembered") { MainActivity.prefs!!.getBoolean("FirstStartLauncher", false) }
        assertTrue(StubServer.pings("startlaunchermobile") > 0)
        // The sleep lets any ping already sent finish before the count is taken, so the comparison
        // at the end sees only new pings.
        Thread.sleep(300)
        val launcherPings = StubServer.pings("startlaunchermobile")
        // Leaving for SavedNicksFragment and coming back must not send the launcher ping again
        // once FirstStartLauncher is set.
        activity.findViewById<View>(R.id.infoButton).performClick()
        Screens.waitFor(activity, R.id.SavedNicksFragment)
        activity.onBackPressedDispatcher.onBackPressed()
        Screens.waitFor(activity, R.id.ServersFragment)

        enterNick(activity, "Player")
        play(activity)
        awaitGame(activity)
        // The play ping "startmobile" is handled the same way, with FirstStart recording it.
        Screens.idleUntil("play ping remembered") { MainActivity.prefs!!.getBoolean("FirstStart", false) }
        Thread.sleep(300)
        val playPings = StubServer.pings("startmobile")
        play(activity)
        awaitGame(activity)
        Thread.sleep(300)
        assertEquals(launcherPings, StubServer.pings("startlaunchermobile"))
        assertEquals(playPings, StubServer.pings("startmobile"))
    }

    @Test
    fun anEmptyListIsFetchedAgainWhenInternetReturns() {
        val activity = Screens.startAtServers()
        val app = MainActivity.app!!
        // Emptying listText and clearing listChecking make checkList act as if no list were loaded
        // and no fetch were running.
        app.listText = ""
        app.listChecking = false
        // With internet off, checkList shows the no-internet status instead of the list.
        MainActivity.internetStatus.value = false
        app.checkList()
        val status = activity.findViewById<TextView>(R.id.configStatusText)
        Screens.idleUntil("no internet shown") { status.text.toString() == activity.getString(R.string.list_error_no_internet) }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.configStatusLayout).visibility)

        // Only the status change triggers the new fetch; checkList is not called again.
        MainActivity.internetStatus.value = true
        Screens.idleUntil("list shown again") { activity.findViewById<View>(R.id.configStatusLayout).visibility == View.GONE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.serverList).visibility)
        assertTrue(app.listText.isNotEmpty())
    }

    @Test
    fun aFailedListFetchShowsTheRetryButtonWhichFetchesAgain() {
        val activity = Screens.startAtServers()
        val app = MainActivity.app!!
        app.listText = ""
        app.listChecking = false
        // Setting listStatus to 2 directly shows the loading-error text and the retry view
        // configErrorView.
        app.listStatus.value = 2
        val retry = activity.findViewById<View>(R.id.configErrorView)
        assertEquals(View.VISIBLE, retry.visibility)
        assertEquals(activity.getString(R.string.list_error_loading), activity.findViewById<TextView>(R.id.configStatusText).text.toString())
        // goButton starts the fetch again, and a non-empty listText afterwards shows that it
        // succeeded.
        activity.findViewById<View>(R.id.goButton).performClick()
        Screens.idleUntil("list shown again") { activity.findViewById<View>(R.id.configStatusLayout).visibility == View.GONE }
        assertTrue(app.listText.isNotEmpty())
    }
}
