/*
 * Tests the saved nicks, account passwords and crash log screens, each opened from the servers
 * screen. The tests tap rows, dialogs and buttons, then read what each screen sends back to the
 * servers screen and stores in the "Saved" preferences, where nicks and passwords are kept as JSON
 * string arrays.
 */
package com.ralnetix.launcher.nicks

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.ralnetix.launcher.MainActivity
import com.ralnetix.launcher.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.AppTest
import testsupport.Screens

/** The saved nicks, account passwords and crash log screens, reached from the servers screen. */
@RunWith(RobolectricTestRunner::class)
class SecondaryScreensTest : AppTest() {

    private val saved get() = RuntimeEnvironment.getApplication().getSharedPreferences("Saved", Context.MODE_PRIVATE)

    private fun list(activity: MainActivity, id: Int): RecyclerView {
        // An always-true condition only runs pending main-thread work; the measure and layout then
        // make the RecyclerView create row views for findViewHolderForAdapterPosition.
        Screens.idleUntil("list") { true }
        val list = activity.findViewById<RecyclerView>(id)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1600)
        return list
    }

    /**
     * The !! fails the test if the row at that position has no view.
     */
    private fun row(activity: MainActivity, id: Int, position: Int) = list(activity, id).findViewHolderForAdapterPosition(position)!!.itemView

    /** Saves the list under key, then opens the screen from the servers screen's button. */
    private fun openFromServers(key: String, list: String?, button: Int, screen: Int): MainActivity {
        // A null list leaves the key unset, so the screen opens empty.
        if (list != null) saved.edit().putString(key, list).commit()
        val activity = Screens.startAtServers()
        activity.findViewById<View>(button).performClick()
        Screens.waitFor(activity, screen)
        return activity
    }

    private fun openSavedNicks(nicks: String?) = openFromServers("Nicks", nicks, R.id.infoButton, R.id.SavedNicksFragment)

    @Test
    fun aTappedSavedNickIsSentBackAndTheScreenCloses() {
        val activity = openSavedNicks("[\"Alpha\",\"Beta\"]")
        assertEquals(2, list(activity, R.id.nicks_list).adapter!!.itemCount)
        // Tapping the second row sends "Beta" back: this screen closes, and the servers screen
        // puts the nick in its input and saves it as NickName.
        row(activity, R.id.nicks_list, 1).performClick()
        Screens.waitFor(activity, R.id.ServersFragment)
        // The nick reaches the input only after the navigation settles, so it is waited for.
        Screens.idleUntil("nick set") { activity.findViewById<AutoCompleteTextView>(R.id.nick_input).text.toString() == "Beta" }
        assertEquals("Beta", saved.getString("NickName", null))
    }

    @Test
    fun removedNicksLeaveTheListAndTheServersScreenSavesTheRest() {
        val activity = openSavedNicks("[\"Alpha\",\"Beta\"]")
        // Each removal updates the list at once; after both removals, the empty text shows.
        row(activity, R.id.nicks_list, 0).findViewById<View>(R.id.nick_remove).performClick()
        assertEquals(1, list(activity, R.id.nicks_list).adapter!!.itemCount)
        assertEquals("Beta", row(activity, R.id.nicks_list, 0).findViewById<TextView>(R.id.nick_text).text.toString())
        row(activity, R.id.nicks_list, 0).findViewById<View>(R.id.nick_remove).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.nicks_empty_text).visibility)
        activity.findViewById<View>(R.id.back_button).performClick()
        Screens.waitFor(activity, R.id.ServersFragment)
        // The servers screen saves the remaining nicks when it is returned to, here the empty
        // array.
        Screens.idleUntil("nicks saved") { saved.getString("Nicks", null) == "[]" }
    }

    @Test
    fun refreshingTheNickListKeepsTheSavedNicks() {
        saved.edit().putString("Nicks", "[\"Alpha\",\"Beta\"]").commit()
        // The view model is made directly: init loads the saved nicks, and refreshAdapter must
        // rebuild the adapter without losing them.
        val model = NicksViewModel(RuntimeEnvironment.getApplication())
        model.init()
        model.refreshAdapter()
        assertEquals(listOf("Alpha", "Beta"), model.nicks)
        assertEquals(2, model.adapter!!.count)
    }

    @Test
    fun withoutSavedNicksTheEmptyTextShows() {
        val activity = openSavedNicks(null)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.nicks_empty_text).visibility)
        // The empty list keeps its space as INVISIBLE while the empty text shows.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.nicks_list).visibility)
    }

    private fun openPasswords(passwords: String?) =
        openFromServers("Passwords", passwords, R.id.accountButton, R.id.AccountPasswordsFragment)

    @Test
    fun aTappedPasswordIsCopiedAndTheScreenCloses() {
        val activity = openPasswords("[\"p1\",\"p2\"]")
        assertEquals(2, list(activity, R.id.account_passwords_recycler_view).adapter!!.itemCount)
        row(activity, R.id.account_passwords_recycler_view, 1).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Tapping a password copies it as the clipboard's first item before the screen closes.
        assertEquals("p2", clipboard.primaryClip!!.getItemAt(0).text.toString())
        Screens.waitFor(activity, R.id.ServersFragment)
    }

    @Test
    fun addedAndRemovedPasswordsReachTheServersScreen() {
        val activity = openPasswords(null)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.save_password_text_view).visibility)
        activity.findViewById<View>(R.id.add_account_password).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Searches the dialog's view tree depth first and returns the first EditText it finds.
        fun editText(v: View): EditText? = v as? EditText
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { editText(g.getChildAt(it)) } }
        editText(dialog.window!!.decorView)!!.setText("p3")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("p3", row(activity, R.id.account_passwords_recycler_view, 0).findViewById<TextView>(R.id.password_text).text.toString())
        // The hint text shows only while the list is empty: visible with no passwords, gone once
        // p3 is added, and visible again after removal.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.save_password_text_view).visibility)
        activity.onBackPressedDispatcher.onBackPressed()
        Screens.waitFor(activity, R.id.ServersFragment)
        // Passwords are saved by the servers screen after back, as ["p3"] here and later as [].
        Screens.idleUntil("password saved") { saved.getString("Passwords", null) == "[\"p3\"]" }

        activity.findViewById<View>(R.id.accountButton).performClick()
        Screens.waitFor(activity, R.id.AccountPasswordsFragment)
        row(activity, R.id.account_passwords_recycler_view, 0).findViewById<View>(R.id.password_remove).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.save_password_text_view).visibility)
        activity.onBackPressedDispatcher.onBackPressed()
        Screens.waitFor(activity, R.id.ServersFragment)
        Screens.idleUntil("password removed") { saved.getString("Passwords", null) == "[]" }
    }

    @Test
    fun theSwitchShowsAndSavesSavePasswords() {
        val activity = openPasswords(null)
        val switch = activity.findViewById<SwitchMaterial>(R.id.switch_material_passwords)
        // With SavePasswords never stored, the switch comes up checked; one click stores false and
        // unchecks it.
        Screens.idleUntil("switch shown") { switch.isChecked }
        switch.performClick()
        Screens.idleUntil("switch saved") { !saved.getBoolean("SavePasswords", true) }
        assertFalse(switch.isChecked)
    }

    private fun openCrashLog(activity: MainActivity) {
        // Entering "CrashLog" as the nick on the servers screen opens the crash log screen.
        Screens.enterNick(activity, "CrashLog")
        Screens.waitFor(activity, R.id.CrashLogFragment)
    }

    @Test
    fun theCrashLogIsReadSharedAndClosed() {
        // The log is read from crash.log under the game folder and shown verbatim, trailing
        // newline included.
        val log = File(Screens.gameDir, "SAMP/crash.log")
        log.parentFile!!.mkdirs()
        log.writeText("signal 11 at 0x1234\n")
        val activity = Screens.startAtServers()
        openCrashLog(activity)
        val text = activity.findViewById<EditText>(R.id.log_text)
        Screens.idleUntil("log read") { text.text.toString() == "signal 11 at 0x1234\n" }

        activity.findViewById<View>(R.id.action_button).performClick()
        // The share button starts a chooser that wraps an ACTION_SEND intent.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_SEND, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)

        activity.findViewById<View>(R.id.back_button).performClick()
        Screens.waitFor(activity, R.id.ServersFragment)
    }

    @Test
    fun aMissingCrashLogIsSaid() {
        val activity = Screens.startAtServers()
        openCrashLog(activity)
        // Without the file, the text field holds a fixed message instead of log text.
        assertEquals("Файл крашлога не обнаружен!", activity.findViewById<EditText>(R.id.log_text).text.toString())
    }
}
