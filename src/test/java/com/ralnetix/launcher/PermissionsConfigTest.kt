/*
 * Drives MainActivity's first screens: the permissions screen with its rationale after a denial,
 * and the config screen's three outcomes: servers when the parts are in place, download when they
 * are not, and an error when offline without a saved list.
 */
package com.ralnetix.launcher

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.AppTest
import testsupport.Screens

@RunWith(RobolectricTestRunner::class)
class PermissionsConfigTest : AppTest() {

    private fun start() = Screens.start()

    @Test
    fun grantedPermissionsGoStraightToTheConfigScreen() {
        Screens.grantStorage()
        // The activity is only created here, so the destination listener is attached before the
        // first navigation happens on start.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val seen = ArrayList<Int>()
        (controller.get().supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment)
            .navController.addOnDestinationChangedListener { _, destination, _ -> seen.add(destination.id) }
        controller.start().resume().visible()
        Screens.idleUntil("the screen after permissions") { seen.size >= 2 }
        // Even with permissions granted, the permissions screen is entered first and then left for
        // config.
        assertEquals(listOf(R.id.PermissionsFragment, R.id.ConfigFragment), seen.take(2))
        controller.pause().stop().destroy()
    }

    @Test
    fun deniedPermissionsShowTheRationaleAndAGrantGoesOn() {
        val activity = start()
        Screens.waitFor(activity, R.id.PermissionsFragment)
        val text = activity.findViewById<TextView>(R.id.permissions_text)
        assertEquals(activity.getString(R.string.permissions_text), text.text.toString())

        activity.findViewById<Button>(R.id.permissions_button).performClick()
        Screens.answerPermissionRequest(activity, grant = false)
        // After a denial the same text view switches to the rationale string, and the button stays
        // usable for a second request.
        Screens.idleUntil("rationale") { text.text.toString() == activity.getString(R.string.permissions_rationale) }

        activity.findViewById<Button>(R.id.permissions_button).performClick()
        Screens.answerPermissionRequest(activity, grant = true)
        Screens.waitFor(activity, R.id.ConfigFragment)
    }

    @Test
    fun configWithThePartsInPlaceGoesToTheServersScreen() {
        Screens.grantStorage()
        // installParts places the parts so that no download is needed and the config screen goes
        // on to servers.
        Screens.installParts()
        val activity = start()
        Screens.waitFor(activity, R.id.ServersFragment)
        // The parts were unpacked where the game reads them.
        assert(java.io.File(Screens.gameDir, "data/gta.dat").exists())
        assert(java.io.File(Screens.gameDir, "texdb/textures1.txd").exists())
    }

    @Test
    fun configWithoutThePartsGoesToTheDownloadScreen() {
        Screens.grantStorage()
        val activity = start()
        Screens.waitFor(activity, R.id.DownloadFragment)
    }

    @Test
    fun configOfflineWithoutAListShowsTheErrorAndHidesTheProgress() {
        Screens.grantStorage()
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, Logger.isInternetAvailable reads as offline, so the list cannot
        // be fetched.
        shadowOf(cm).setActiveNetworkInfo(null)
        val activity = start()
        Screens.waitFor(activity, R.id.ConfigFragment)
        val text = activity.findViewById<TextView>(R.id.config_text)
        Screens.idleUntil("error text") { text.text.toString() == activity.getString(R.string.list_error_no_internet) }
        // The progress view is GONE rather than just hidden, and the app stays on the config
        // screen instead of moving on.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.config_progress).visibility)
        assertEquals(R.id.ConfigFragment, Screens.destination(activity))
    }
}
