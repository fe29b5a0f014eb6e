/*
 * Checks MainActivity's start: the permissions screen comes first, connectivity and power-save
 * broadcasts update MainActivity.internetStatus and powerSaveStatus, and the list check timer runs
 * only while an activity is alive.
 */
package com.ralnetix.launcher

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.os.PowerManager
import java.time.Duration
import stubserver.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AppTest
import testsupport.Screens

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    @Test
    fun mainActivityShowsPermissionsScreen() {
        val activity = Screens.start()
        Screens.waitFor(activity, R.id.PermissionsFragment)
        assertEquals(activity.getString(R.string.permissions_text), activity.findViewById<android.widget.TextView>(R.id.permissions_text).text.toString())
    }

    @Test
    fun connectivityAndPowerSaveBroadcastsReachTheScreens() {
        val activity = Screens.start()
        assertTrue(MainActivity.internetStatus.value!!)
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Each shadow is changed before its broadcast, so the receiver reads the new state when it
        // runs.
        shadowOf(cm).setActiveNetworkInfo(null)
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(activity.getSystemService(Context.POWER_SERVICE) as PowerManager).setIsPowerSaveMode(true)
        activity.sendBroadcast(Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
        Screens.idleUntil("broadcasts") { MainActivity.internetStatus.value == false && MainActivity.powerSaveStatus.value == true }
    }

    @Test
    fun theListTimerChecksTheListAndStopsWithItsActivity() {
        Screens.start()
        val app = MainActivity.app!!
        Screens.close()
        // listChecking is set on the closed activity's app, so only the stopped timer could fetch;
        // six minutes of main-looper time and half a second of real time must bring no list
        // request.
        app.listChecking = true
        StubServer.clearLog()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6))
        Thread.sleep(500)
        assertTrue(StubServer.requests().none { it.contains("/config.txt") })

        // A new start brings the timer back, and the list is fetched again.
        Screens.start()
        Screens.idleUntil("list fetched") { StubServer.requests().any { it.contains("/config.txt") } }
    }
}
