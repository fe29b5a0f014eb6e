/*
 * Tests how ConfigList turns the list text saved under "List" in the "Config" preferences into
 * hosts, parts, apk fields and flags, and when it fetches that text again from the stub server.
 */
package app.config

import android.content.Context
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class ConfigListTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    private fun configPrefs() = context.getSharedPreferences("Config", Context.MODE_PRIVATE)

    @Test
    fun readsServersPartsApkAndCountry() {
        configPrefs().edit()
            .putString("List", """
                ip 127.0.0.1:7001 One
                ip 127.0.0.1:7001 Again
                ip 127.0.0.2:7002 Two
                iptest 127.0.0.3:7003 Test
                ipdm 127.0.0.4:7004 DM
                gtapart1 a.zip
                gtapart1size 10
                gtapart1md5 abc
                gtapart2 b.zip
                apk l.apk
                apkversionname 1.05
                country Russia
            """.trimIndent())
            .putBoolean("TestServerActivated", true)
            .putString("LocalServerAddress", "127.0.0.9:7009")
            .commit()
        val list = ConfigList(context)
        assertTrue(list.readConfigList())
        assertEquals(listOf("127.0.0.1:7001", "127.0.0.2:7002", "127.0.0.3:7003", "127.0.0.9:7009"), list.hosts)
        assertEquals(listOf("One", "Two", "Test", "Локалка"), list.hostNames)
        assertEquals("127.0.0.4:7004", list.deathMatchHost)
        // partCount is 2, from gtapart1 and gtapart2, although only part 1 has size and md5 lines;
        // those extra keys stay in gtaParts under their full names.
        assertEquals(2, list.partCount)
        assertEquals("10", list.gtaParts["gtapart1size"])
        assertEquals("1.05", list.apkFiles["apkversionname"])
        assertTrue(list.russiaDetected)
    }

    @Test
    fun anEmptyListReadsNothing() {
        assertFalse(ConfigList(context).readConfigList())
    }

    @Test
    fun theListIsFetchedAgainOnlyAfterAnHourOrWhenForced() = runBlocking {
        StubServer.ensureStarted()
        val list = ConfigList(context)
        // updateList returns true when it fetched, and the fetched text is both parsed into hosts
        // and saved as "List".
        assertTrue("a list never fetched is fetched", list.updateList(false))
        assertTrue(list.hosts.isNotEmpty())
        assertEquals(list.listText, configPrefs().getString("List", null))
        // Requests for /config.txt are counted so far; an unforced call within the hour must add
        // none, and a forced one exactly one.
        val fetches = StubServer.requests().count { it.startsWith("GET /config.txt") }
        assertFalse("within the hour nothing is fetched", list.updateList(false))
        assertEquals(fetches, StubServer.requests().count { it.startsWith("GET /config.txt") })
        assertTrue("forced", list.updateList(true))
        assertEquals(fetches + 1, StubServer.requests().count { it.startsWith("GET /config.txt") })
    }
}
