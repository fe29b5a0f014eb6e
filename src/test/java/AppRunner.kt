/*
 * Runs one first start of the launcher end to end and prints each screen it passes: permissions, a
 * granted request, config, the download screen when it appears, and then the servers list once it
 * has rows.
 */
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.ralnetix.launcher.MainActivity
import com.ralnetix.launcher.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testsupport.Screens

/**
 * The start command (README): runs the launcher under Robolectric against the stub server, the way
 * a first start goes, and prints what each screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppRunner {
    @Test
    fun start() {
        Screens.freshProcess()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screens.waitFor(activity, R.id.PermissionsFragment)
        println("SCREEN permissions: " + Screens.screen(activity))

        // The user taps the button and allows access in the system dialog.
        activity.findViewById<Button>(R.id.permissions_button).performClick()
        Screens.answerPermissionRequest(activity, grant = true)

        Screens.waitFor(activity, R.id.ConfigFragment)
        println("SCREEN config: " + Screens.screen(activity))
        // The config screen leads to either the download or the servers screen; up to 30 seconds
        // are allowed for whichever comes.
        Screens.idleUntil("download or servers screen", 30000) {
            Screens.destination(activity) == R.id.DownloadFragment || Screens.destination(activity) == R.id.ServersFragment
        }
        if (Screens.destination(activity) == R.id.DownloadFragment) {
            println("SCREEN download: " + Screens.screen(activity))
            // The download may take up to 60 seconds before the servers screen follows.
            Screens.waitFor(activity, R.id.ServersFragment, 60000)
        }
        val list = activity.findViewById<RecyclerView>(R.id.serverList)
        Screens.idleUntil("server rows") { (list.adapter?.itemCount ?: 0) > 0 }
        // Measuring and laying out at 1080×1600 makes the RecyclerView create row views for its
        // items before the screen is printed.
        list.measure(0, 0); list.layout(0, 0, 1080, 1600)
        println("SCREEN servers: " + Screens.screen(activity))
    }
}
