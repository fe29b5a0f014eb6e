package com.ralnetix.launcher

import org.junit.Assert.assertEquals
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
}
