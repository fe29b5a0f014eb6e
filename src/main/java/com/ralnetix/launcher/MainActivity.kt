/*
 * Hosts the launcher's activity and the process-wide state its screens read: shared preferences,
 * the log flag, the ConfigList and two LiveData flags for internet and power-save status. onCreate
 * fills the static fields once per process and starts a self-restarting timer that asks ConfigList
 * for a new list. onResume registers a receiver that keeps both flags current and seeds them;
 * onPause unregisters it. Fragments observe the flags from the companion, so the receiver and
 * onResume both write them on the main thread.
 */
package com.ralnetix.launcher

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Rect
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.PowerManager
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import app.config.ConfigList
import com.ralnetix.launcher.databinding.ActivityMainBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import util.KotlinStdlib
import util.Logger

class MainActivity : AppCompatActivity() {

    /**
     * Companion fields live for the whole process, so they survive activity recreation and are
     * read by other screens; onCreate sets prefs and app only while they are still null, so later
     * activity instances reuse the first ones.
     */
    companion object {
        @JvmField var prefs: SharedPreferences? = null
        @JvmField var logsEnabled = false
        @JvmField var app: ConfigList? = null
        val internetStatus = MutableLiveData(false)
        val powerSaveStatus = MutableLiveData(false)
    }



    /**
     * A single receiver instance, so onPause unregisters the same object that onResume registered.
     */
    private val connectivityReceiver = ConnectivityReceiver()

    /** This activity's list timer, cancelled in onDestroy. */
    private var timer: CountDownTimer? = null

    /**
     * onReceive runs on the main thread, which is why it can assign value directly instead of
     * posting.
     */
    class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!intent.equals(null)) {
                when (intent.action) {

                    ConnectivityManager.CONNECTIVITY_ACTION -> {
                        internetStatus.value = Logger.isInternetAvailable(context)
                        Logger.log("MainActivity | internetConnection | ${internetStatus.value}")
                    }

                    PowerManager.ACTION_POWER_SAVE_MODE_CHANGED -> {
                        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                        powerSaveStatus.value = pm.isPowerSaveMode
                        Logger.log("MainActivity | powerSaveStatus | ${powerSaveStatus.value}")
                    }
                }
            }
        }
    }

    /**
     * onFinish calls start again, so with the values from onCreate (3,600,000 ms total, 300,000 ms
     * interval) it ticks about twelve times per run and repeats until cancelled.
     */
    class TickerTimer(
        millisInFuture: Long,
        countDownInterval: Long,
    ) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {

            Logger.log("MainActivity | timer | $app")

            if (app != null) {
                Logger.log("MainActivity | timer | ${app!!.listChecking}")

                // The update runs on the IO dispatcher, so the result goes back through postValue
                // rather than value.
                if (app!!.listChecking) {
                    GlobalScope.launch(Dispatchers.IO) {
                        val updated = app!!.updateList(false)
                        if (updated) app!!.listUpdated.postValue(true)
                    }
                }
            }
        }

        override fun onFinish() {
            Logger.log("MainActivity | timer | onFinish")
            start()
        }
    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The double-bang throws if there is no external cache directory; the trailing slash lets
        // the log file name be appended directly.
        KotlinStdlib.cacheDir =
            getExternalCacheDir()!!.absolutePath + "/"
        KotlinStdlib.logFilePath =
            KotlinStdlib.cacheDir + "LauncherLogs.txt"

        // Read once per process, so a later onCreate keeps the earlier logsEnabled even if the
        // preference has since changed.
        if (prefs == null) {
            prefs = getSharedPreferences("Launcher", MODE_PRIVATE)
            logsEnabled = prefs?.getBoolean("ActivateLogs", false)!!
        }

        if (app == null) app = ConfigList(this)

        // Чекнет наличие нового листа через 5 минут
        timer = TickerTimer(
            60 * 60 * 1000,     // 1 hour
            60 * 1000 * 5       // 5 minutes
        ).start()

        val binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        Logger.log("MainActivity | onCreate | ${KotlinStdlib.cacheDir} | ${KotlinStdlib.logFilePath} | $app")
    }

    // Скроет клавиатуру при касании вне EditText в фокусе
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                // Only a press outside the focused field's visible rectangle clears focus; raw
                // touch coordinates are compared with the field's global rectangle.
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    v.clearFocus()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
        // The event is always passed on, so the touch still reaches the view that was pressed.
        return super.dispatchTouchEvent(event)
    }


    ///////////////////////////////////////////////////////////////////////////
    // On
    ///////////////////////////////////////////////////////////////////////////

    public override fun onDestroy() {
        super.onDestroy()
        // Without this cancel the timer would keep restarting itself from onFinish after the
        // activity is gone.
        timer?.cancel()
        Logger.log("MainActivity | onDestroy")
    }

    public override fun onPause() {
        super.onPause()
        // Guards against unregisterReceiver throwing IllegalArgumentException when the receiver is
        // not registered.
        try {
            unregisterReceiver(connectivityReceiver)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        Logger.log("MainActivity | onPause")
    }

    public override fun onRestart() {
        super.onRestart()
        Logger.log("MainActivity | onRestart")
    }

    public override fun onResume() {
        super.onResume()

        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)
        registerReceiver(connectivityReceiver, filter)

        // The flags are read directly here so observers see the current state at once, not only
        // after the next broadcast.
        internetStatus.value = Logger.isInternetAvailable(this)

        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        powerSaveStatus.value = pm.isPowerSaveMode

        Logger.log("MainActivity | onResume")
    }

    public override fun onStart() {
        super.onStart()
        Logger.log("MainActivity | onStart")
    }

    public override fun onStop() {
        super.onStop()
        Logger.log("MainActivity | onStop")
    }
}
