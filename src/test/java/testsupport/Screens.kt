/*
 * Drives MainActivity under Robolectric for the tests. start builds the activity through an
 * ActivityController that close later tears down, and freshProcess wipes the static state that
 * outlives a test. The remaining helpers pump the main looper and read views. Every wait goes
 * through idleUntil, which alternates looper idling with real sleeps so that background threads
 * and StubServer can progress. The only state kept here is the controller of the last start, so
 * each start must be paired with a close, which AppTest does after each test.
 */
package testsupport

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.ralnetix.launcher.MainActivity
import com.ralnetix.launcher.R
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import org.robolectric.Robolectric
import stubserver.StubServer

/** Helpers shared by the tests and the start runner: app state, waiting, what a screen shows. */
object Screens {

    /**
     * Holds only the most recent start; starting twice without close leaves the first activity
     * alive.
     */
    private var controller: org.robolectric.android.controller.ActivityController<MainActivity>? = null

    /** Starts MainActivity; close() ends it, so that nothing of it reacts during a later test. */
    fun start(prepare: (MainActivity) -> Unit = {}): MainActivity {
        val started = Robolectric.buildActivity(MainActivity::class.java)
        controller = started
        started.create()
        // prepare runs after create but before start and resume, so a test can change the activity
        // before those callbacks see it.
        prepare(started.get())
        return started.start().postCreate(null).resume().visible().get()
    }

    fun close() {
        val started = controller ?: return
        // Cleared first, so a second close, or one after a failed teardown, does nothing.
        controller = null
        try {
            started.pause().stop().destroy()
            // Runs callbacks posted during destroy now, so they do not run inside the next test.
            shadowOf(Looper.getMainLooper()).idle()
        } catch (e: Exception) {
            // Teardown errors are printed instead of thrown, so they do not replace the test's own
            // result.
            e.printStackTrace()
        }
    }

    /** Clears the process-wide state MainActivity keeps, as a new process would have it. */
    fun freshProcess() {
        MainActivity.app = null
        MainActivity.prefs = null
        MainActivity.logsEnabled = false
        MainActivity.internetStatus.value = false
        MainActivity.powerSaveStatus.value = false
        // After the first start this returns at once, so calling it for every test costs only the
        // check.
        StubServer.ensureStarted()
        // StubServer's statics live as long as the JVM, so a version set by an earlier test, such
        // as "1.05", is put back here.
        StubServer.apkVersion = "1.0"
        // The view model factory keeps the first Application it saw; each test has a new one.
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        // FileProvider keeps its roots per authority for the process; each test has its own folders.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Grants on the application's shadow, so later permission checks by the app report both
     * storage permissions as granted.
     */
    fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** Answers the system's permission dialog that the app's last request opened. */
    fun answerPermissionRequest(activity: Activity, grant: Boolean) {
        // Robolectric records the permission request as an activity started for result; this takes
        // it off that queue.
        val request = shadowOf(activity).nextStartedActivityForResult
        val names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        if (grant) grantStorage()
        // One result per requested name: 0 is PackageManager.PERMISSION_GRANTED and -1 is
        // PERMISSION_DENIED.
        val data = android.content.Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { if (grant) 0 else -1 })
        // Delivers the answer as the result of that request intent, which is how the
        // activity-result callback receives it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data)
    }

    /** Runs the main looper (and lets background work go on) until the condition holds. */
    fun idleUntil(what: String, timeoutMs: Long = 20000, condition: () -> Boolean) {
        // Deadline in nanoseconds, so the 20000 ms default is 2e10 ns from now.
        val end = System.nanoTime() + timeoutMs * 1_000_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            // The condition is checked right after idling, so one that already holds returns
            // without a sleep; fail throws and so ends the loop.
            if (condition()) return
            if (System.nanoTime() > end) fail("timed out waiting for $what")
            // The 20 ms sleep gives background threads real time to post their results before the
            // next idle.
            Thread.sleep(20)
        }
    }

    fun destination(activity: FragmentActivity): Int? {
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
        // Null while the nav controller has no destination yet.
        return host.navController.currentDestination?.id
    }

    fun waitFor(activity: FragmentActivity, destination: Int, timeoutMs: Long = 20000) {
        // The label is built once at the call, e.g. "ServersFragment (at DownloadFragment)", so a
        // timeout message shows where the app was when the wait began; a missing destination
        // prints as "null".
        idleUntil(activity.resources.getResourceEntryName(destination) + " (at " + destination(activity)?.let { activity.resources.getResourceEntryName(it) } + ")", timeoutMs) {
            // Also requires the fragment's view, because the destination changes before the new
            // fragment's view exists.
            destination(activity) == destination && currentView(activity) != null
        }
    }

    fun currentView(activity: FragmentActivity): View? {
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
        // primaryNavigationFragment is the fragment NavHostFragment currently shows.
        return host.childFragmentManager.primaryNavigationFragment?.view
    }

    /** The texts of the shown TextViews (buttons included) of a view tree, in order. */
    fun texts(view: View?): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            // A view that is INVISIBLE or GONE skips its whole subtree.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        if (view != null) walk(view)
        return out
    }

    /**
     * Joins the texts with " | ", e.g. a title and a button give "Title | Play".
     */
    fun screen(activity: Activity): String = texts(activity.window.decorView).joinToString(" | ")

    /** The servers screen's rows, laid out. */
    fun rows(activity: Activity): androidx.recyclerview.widget.RecyclerView {
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.serverList)
        // measure(0, 0) uses UNSPECIFIED specs; with the 1080×1600 layout the RecyclerView binds
        // view holders, so findViewHolderForAdapterPosition is non-null for rows inside that area.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1600)
        return list
    }

    fun tapRow(activity: Activity, position: Int) {
        // The !! fails for a row outside the 1600-pixel area, since only laid-out rows have
        // holders.
        rows(activity).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types into the servers screen's nick field and leaves it, as the user does. */
    fun enterNick(activity: Activity, text: String) {
        val input = activity.findViewById<android.widget.AutoCompleteTextView>(R.id.nick_input)
        input.setText(text)
        // Calls the focus listener directly with hasFocus false instead of moving focus, so the
        // screen must have set one; the app acts when the field is left.
        input.onFocusChangeListener.onFocusChange(input, false)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The text of the launcher's last toast. */
    fun lastToast(): String? = org.robolectric.shadows.ShadowToast.getLatestToast()?.view
        ?.findViewById<TextView>(R.id.toast_text)?.text?.toString()

    /**
     * Read on each access, so it follows the Application of the current test.
     */
    val gameDir: File get() = RuntimeEnvironment.getApplication().externalCacheDir!!

    /**
     * Hex without leading zeros, since BigInteger drops them; StubServer hashes the same way, so
     * the two strings compare equal.
     */
    fun md5(file: File): String = BigInteger(1, MessageDigest.getInstance("MD5").digest(file.readBytes())).toString(16)

    /** Puts the stub server's part zips in the game folder, as a finished download leaves them. */
    fun installParts(vararg parts: Int = intArrayOf(1, 2, 3)) {
        // The "Downloads" preferences keep keys such as "gtapart2md5" holding each part's hash.
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Downloads", 0).edit()
        for (i in parts) {
            // Overwrite is on, so repeated installs replace the zips.
            val part = StubServer.file("gtapart$i.zip").copyTo(File(gameDir, "gtapart$i.zip"), true)
            prefs.putString("gtapart${i}md5", md5(part))
        }
        prefs.commit()
    }

    /** A start with storage granted and the parts in place: the servers screen with its rows. */
    fun startAtServers(): MainActivity {
        // Repeats the reset so that this helper works outside AppTest as well.
        freshProcess()
        grantStorage()
        installParts()
        val activity = start()
        waitFor(activity, R.id.ServersFragment)
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.serverList)
        // Rows appear only after the list is fetched, so this waits for a non-empty adapter before
        // laying them out.
        idleUntil("server rows") { (list.adapter?.itemCount ?: 0) > 0 }
        rows(activity)
        return activity
    }
}
