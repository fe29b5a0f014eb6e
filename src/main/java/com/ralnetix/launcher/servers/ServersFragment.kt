/*
 * Drives the launcher's server screen. onViewCreated builds the view binding by hand, wires click
 * and fragment-result listeners, and attaches the fragment's stored observers to LiveData on
 * MainActivity, MainActivity.app, ServersViewModel and NicksViewModel; onDestroyView detaches them
 * again. It also checks the game APK named in MainActivity.app.apkFiles: above version 1.041 it
 * compares the file's MD5 with the expected value and either marks the update ready or calls
 * startDownloadNewApp, which fetches the file through Downloader and repeats the check. If
 * ShowCrash.txt exists, the crash log screen opens instead. Methods that read binding work only
 * after onViewCreated has run.
 */
package com.ralnetix.launcher.servers

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.serverlist.ServerAdapter
import app.crashlog.CrashLogClickListener
import app.download2.DownloadResult
import app.download2.Downloader
import app.servers.ActionClickListener
import app.servers.ConnectClickListener
import app.servers.ConfigStateObserver
import app.servers.EditorDoneListener
import app.servers.ErrorDialogClickListener
import app.servers.InternetConnectionObserver
import app.servers.MobileApi
import app.servers.MultiClickListener
import app.servers.ErrorStateObserver
import app.servers.PasswordListResultListener
import app.servers.ServerInputFocusListener
import app.servers.ServerSelectListener
import app.servers.LoadStateObserver
import app.servers.ServersViewModel
import app.servers.SetNickResultListener
import app.servers.ServerCheckObserver
import util.KotlinStdlib
import util.Logger
import com.ralnetix.launcher.MainActivity
import com.ralnetix.launcher.R
import com.ralnetix.launcher.databinding.ServersBinding
import com.ralnetix.launcher.nicks.NicksViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.math.BigInteger
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit

class ServersFragment : Fragment(R.layout.servers) {

    /**
     * Set in onViewCreated only while still null, so the same "Saved" preferences object is kept
     * across view recreations of this fragment instance. saveNick dereferences it with !!, so it
     * must not run before the first onViewCreated.
     */
    @JvmField var savedPreferences: SharedPreferences? = null
    @JvmField var isUnpacking = false
    var isDownloading = false
    /**
     * Becomes true once an APK whose MD5 equals apkmd5 is found, either on disk in onViewCreated
     * or after a download. Nothing in this class sets it back to false.
     */
    @JvmField var isUpdateReady = false
    /**
     * Built once per fragment instance. sendFirst is its only user here and looks only at whether
     * each response is successful.
     */
    val apiService = Retrofit.Builder()
        .baseUrl("https://files2.launcher.example")
        .build()
        .create(MobileApi::class.java)
    @get:JvmName("getServersViewModel") val viewModel: ServersViewModel by viewModels()
    val nicksViewModel: NicksViewModel by viewModels()
    lateinit var binding: ServersBinding

    /**
     * Observers are held as fields so onDestroyView can detach the very instances that
     * onViewCreated attached. Classes used twice are told apart only by their integer argument.
     */
    val nicksObserver = ServerCheckObserver(this, 0)
    val listLoadingObserver = ConfigStateObserver(this, 0)
    val filesCheckedObserver = ServerCheckObserver(this, 1)
    val listLoadedObserver = LoadStateObserver(0, this)
    val unpackingObserver = ErrorStateObserver(this, 1)
    val listUpdatedObserver = ConfigStateObserver(this, 1)
    val listErrorObserver = ErrorStateObserver(this, 0)
    val selectedTimeObserver = LoadStateObserver(1, this)
    val mainActivityObserver = InternetConnectionObserver()

    companion object{
        // startPlay compares the nick length with this value to detect an empty nick.
        const val ZERO_VALUE = 0
    }

    /**
     * Setup runs in a fixed order: views and binding, listeners, observers, ViewModel
     * initialisation, nick input, then the APK check and the first-launch report. binding is
     * assigned before anything below reads it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Logger.log("ServersFragment | onViewCreated start")

        // Ищем обязательные view по порядку, при отсутствии бросаем исключение
        fun <T : View> findRequired(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val bannerImage = findRequired<ConstraintLayout>(R.id.bannerImage)
        val version = findRequired<TextView>(R.id.version)
        val completeLayout = findRequired<LinearLayout>(R.id.completeLayout)
        val progressBar = findRequired<ProgressBar>(R.id.progressBar)
        val downloadButton = findRequired<Button>(R.id.downloadButton)
        val progressLayout = findRequired<ConstraintLayout>(R.id.progressLayout)
        val helpButton = findRequired<Button>(R.id.helpButton)
        val versionText = findRequired<TextView>(R.id.versionText)
        val nickInput = findRequired<AutoCompleteTextView>(R.id.nick_input)
        // Looked up only so that a missing view fails fast with the exception above. nick_layout,
        // ip and password_hint are not kept in the binding.
        findRequired<LinearLayout>(R.id.nick_layout)
        val infoButton = findRequired<ImageButton>(R.id.infoButton)
        val accountButton = findRequired<ImageButton>(R.id.accountButton)
        val settingsButton = findRequired<ImageButton>(R.id.settingsButton)
        val goButton = findRequired<Button>(R.id.goButton)
        val serverList = findRequired<RecyclerView>(R.id.serverList)
        val setNickButton = findRequired<ImageButton>(R.id.set_nick_button)
        findRequired<TextView>(R.id.ip)
        findRequired<TextView>(R.id.password_hint)

        // The binding is built from the views found above instead of through inflate or bind.
        // Casting the root throws ClassCastException if the layout root is not a ConstraintLayout.
        binding = ServersBinding(
            rootView = view as ConstraintLayout,
            bannerImage = bannerImage,
            version = version,
            completeLayout = completeLayout,
            progressBar = progressBar,
            downloadButton = downloadButton,
            progressLayout = progressLayout,
            helpButton = helpButton,
            versionText = versionText,
            nickInput = nickInput,
            infoButton = infoButton,
            accountButton = accountButton,
            settingsButton = settingsButton,
            goButton = goButton,
            serverList = serverList,
            setNickButton = setNickButton
        )

        binding.goButton.setOnClickListener(ConnectClickListener())
        Logger.log("ServersFragment | init start")

        // Tied to the view lifecycle, and also removed explicitly in onDestroyView.
        MainActivity.internetStatus.observe(viewLifecycleOwner, mainActivityObserver)

        if(savedPreferences == null) { savedPreferences = requireActivity().getSharedPreferences("Saved", Context.MODE_PRIVATE) }

        val app = MainActivity.app
        if (app != null) {
            app.listLoaded.observe(viewLifecycleOwner, listLoadingObserver)
            app.downloadStatus.observe(viewLifecycleOwner, filesCheckedObserver)
            app.listReady.observe(viewLifecycleOwner, listLoadedObserver)
            app.listUpdated.observe(viewLifecycleOwner, listUpdatedObserver)
            app.unpacking.observe(viewLifecycleOwner, unpackingObserver)
            app.listStatus.observe(viewLifecycleOwner, listErrorObserver)
            // checkList runs only when MainActivity.app exists, and only after all six of its
            // observers are attached.
            app.checkList()
        }

        binding.setNickButton.setOnClickListener(ActionClickListener(this, 0))
        binding.infoButton.setOnClickListener(ErrorDialogClickListener(this, 0))

        val serversViewModel = viewModel
        Logger.log("ServersViewModel | init start | " + MainActivity.app!!)
        // prefs is null only on the ViewModel's first pass, so the saved server nicks are parsed
        // from JSON once per ViewModel. A missing "ServersNicks" key leaves serversNicks
        // unchanged, and malformed JSON makes Gson throw.
        if (serversViewModel.prefs == null) {
            val application = serversViewModel.getApplication<Application>()
            serversViewModel.prefs = application.getSharedPreferences("Saved", Context.MODE_PRIVATE)
            val string = serversViewModel.prefs!!.getString("ServersNicks", null)
            if (string != null) {
                // The TypeToken keeps the generic type, so Gson builds a list of Pair values with
                // a nullable second element.
                val type: Type = object : TypeToken<List<Pair<String, String?>>>() {}.type
                serversViewModel.serversNicks = Gson().fromJson(string, type)
            }
        }
        // Created once per ViewModel and reused by later views, with ServerSelectListener bound to
        // the ViewModel.
        if (serversViewModel.serverAdapter == null) {
            val adapter = ServerAdapter()
            serversViewModel.serverAdapter = adapter
            adapter.selectListener = ServerSelectListener(serversViewModel)
        }
        Logger.log("ServersViewModel | init end | " + serversViewModel.serversNicks)

        viewModel.selectedTimes.observe(viewLifecycleOwner, selectedTimeObserver)

        val linearLayoutManager = LinearLayoutManager(context)
        binding.serverList.layoutManager = linearLayoutManager
        // The !! holds because the block above always fills serverAdapter.
        binding.serverList.adapter = viewModel.serverAdapter!!

        nicksViewModel.init()
        nicksViewModel.nickData.observe(viewLifecycleOwner, nicksObserver)
        nicksViewModel.saveNicks()

        binding.nickInput.setOnEditorActionListener(EditorDoneListener())
        binding.nickInput.onFocusChangeListener = ServerInputFocusListener(this)
        binding.nickInput.setAdapter(nicksViewModel.adapter)
        // setNickResultListener
        setFragmentResultListener("SavedNicksListener", SetNickResultListener(this) as (String, Bundle) -> Unit)
        binding.settingsButton.setOnClickListener(ActionClickListener(this, 1))
        binding.accountButton.setOnClickListener(ErrorDialogClickListener(this, 1))


        // The same pattern handles results posted under "AccountPasswordsListener".
        setFragmentResultListener("AccountPasswordsListener", PasswordListResultListener(this) as (String, Bundle) -> Unit)

        // Missing keys fall back to an empty file name and version 0.0, and either of these skips
        // the APK check below. A version string that is not a number makes toFloat throw
        // NumberFormatException.
        val samp32File = MainActivity.app!!.apkFiles["apk"] ?: ""
        val currentVersion = MainActivity.app!!.apkFiles["apkversionname"]?.toFloat() ?: 0.0F

        // A missing apkmd5 becomes "N/A", which can never equal a hex digest. An existing file is
        // then deleted and downloaded again.
        val expectedMd5 = MainActivity.app!!.apkFiles["apkmd5"] ?: "N/A"
        var apkMd5 = ""
        val crFile = KotlinStdlib.baseDir + "SAMP/ShowCrash.txt"

        binding.downloadButton.setOnClickListener(CrashLogClickListener(this, samp32File))
        binding.helpButton.setOnClickListener(MultiClickListener(0, this))

        // ShowCrash.txt is deleted before navigating, so the crash log opens only once. In that
        // pass the APK is neither checked nor downloaded.
        if(File(crFile).exists()){
            File(crFile).delete()
            findNavController().navigate(R.id.to_CrashLog)
        }else{
            val size = samp32File.length
            // Example: apkversionname "1.05" gives 1.05 > 1.041, so the file is checked; "1.04"
            // gives 1.04, so nothing happens. The comparison uses floats, so "1.1" also counts as
            // higher.
            if(size > 0 && currentVersion > "1.041".toFloat()) {
                val file = File(KotlinStdlib.baseDir, samp32File)
                if(file.exists()){
                    // Считаем MD5 скачанного APK для сравнения с ожидаемым
                    if(file.exists() && file.length() != 0L){
                        val md = MessageDigest.getInstance("MD5")
                        val digest = md.digest(file.readBytes())
                        val hashBigInteger = BigInteger(1, digest)
                        val hashText = hashBigInteger.toString(16)
                        apkMd5 = hashText
                    }
                    // On a match the update is marked ready and the progress layout is shown.
                    // Otherwise the mismatching copy is removed before the download starts.
                    if(expectedMd5 == apkMd5) {
                        Logger.log("ServersFragment | APK | Показываем окно о доступном обновлении")
                        isUpdateReady = true
                        binding.versionText.setText(R.string.go)
                        binding.progressLayout.visibility = View.VISIBLE
                    }else{
                        file.delete()
                        Logger.log("ServersFragment | APK | Скачиваем")
                        startDownloadNewApp()
                    }
                }else{
                    Logger.log("ServersFragment | APK | Скачиваем")
                    startDownloadNewApp()
                }
            }
        }

        Logger.log("ServersFragment | init end")
        // Reports the launcher's first start; see sendFirst for when it stops repeating.
        sendFirst("FirstStartLauncher")
        Logger.log("ServersFragment | onViewCreated end")
    }

    /**
     * Shows setNickButton only when some saved entry matches the current IP and getNickForIp gives
     * a nick different from the typed one. Example: getNickForIp returns "Bob" and the input holds
     * "Alice", so the button is VISIBLE. With "Bob" typed, or with no matching entry, it is GONE.
     */
    fun controlSetNickButton(){
        Logger.log("ServersFragment | controlSetNickButton start")
        val currentIp = viewModel.currentIp
        Logger.log("ServersViewModel | serversNicksContains start")
        // A saved (ip, nick) entry matches when its ip contains the current IP as a substring. A
        // null ip never matches.
        val serverExists = viewModel.serversNicks.any { saved ->
            saved.first?.contains(currentIp) == true
        }
        if (serverExists && viewModel.getNickForIp(viewModel.currentIp) != binding.nickInput.text.toString()) {
            binding.setNickButton.visibility = View.VISIBLE
        } else {
            binding.setNickButton.visibility = View.GONE
        }
        Logger.log("ServersFragment | controlSetNickButton end")
    }

    /**
     * Adds the nick to NicksViewModel and stores it as "NickName" in the "Saved" preferences.
     * apply writes asynchronously, so the call returns before the file is written.
     */
    fun saveNick(nickToSave: String) {
        Logger.log("ServersFragment | saveNick start")
        nicksViewModel.addNick(nickToSave)
        val editor = savedPreferences!!.edit()
        editor.putString("NickName", nickToSave)
        editor.apply()
        Logger.log("ServersFragment | saveNick end")
    }

    /**
     * Sends a one-time report keyed by launched. The flag in MainActivity.prefs stays false until
     * a request succeeds, so failed attempts are retried on a later call. Only "FirstStart" and
     * "FirstStartLauncher" map to a request; any other key sends nothing and never sets the flag.
     */
    fun sendFirst(launched: String) {
        if (!MainActivity.prefs!!.getBoolean(launched, false)) {
            // GlobalScope keeps the request running after the view or fragment goes away. An
            // IOException leaves the flag unset.
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val response = when (launched) {
                        "FirstStart" -> apiService.startMobile()
                        "FirstStartLauncher" -> apiService.startLauncherMobile()
                        else -> null
                    }
                    if (response != null && response.isSuccessful) {
                        val editor = MainActivity.prefs!!.edit()
                        editor.putBoolean(launched, true)
                        editor.apply()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Builds a short toast from the toast_image layout, with message placed in toast_text. It
     * reads binding, so the view must exist.
     */
    fun showToast(message: String) {
        val inflater = layoutInflater
        val layout = inflater.inflate(R.layout.toast_image, binding.root.findViewById<ViewGroup>(R.id.toast_layout_root))
        layout?.let {
            val toastText: TextView = it.findViewById(R.id.toast_text)
            toastText.text = message
            val toast = Toast(context)
            toast.setDuration(Toast.LENGTH_SHORT)
            toast.setView(layout)
            toast.show()
        }
    }

    /**
     * Downloads the APK named by apkFiles["apk"] into KotlinStdlib.baseDir. On success it marks
     * the update ready only if the file's MD5 equals apkmd5, and a mismatching file is deleted.
     * The !! on the key holds for the call from onViewCreated, which only happens with a non-empty
     * name.
     */
    fun startDownloadNewApp() {
        Logger.log("ServersFragment | startDownloadNewApp start")
        // isDownloading blocks a second parallel download. It is cleared on Success or Error and
        // when the view is destroyed; other results leave it set.
        if (!isDownloading) {
            // When MainActivity.app's russiaDetected flag is true the first base URL is used;
            // otherwise the second.
            val downloader = Downloader(
                baseUrl = when {
                MainActivity.app!!.russiaDetected -> "https://files.mirror.example/"
                else -> "https://files2.launcher.example/"
            }
            )
            isDownloading = true

            // Collection runs on the main thread, so the binding can be updated directly. The
            // view's lifecycleScope cancels collection when the view is destroyed, which is why
            // onDestroyView clears isDownloading.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                val fileName = MainActivity.app!!.apkFiles["apk"]!!
                val outputDir = KotlinStdlib.baseDir
                downloader.download(fileName, outputDir, 0L, false).collect { result ->
                    when (result) {
                        is DownloadResult.Success -> {
                            // Файл скачан успешно, сверяем MD5 с ожидаемым
                            isDownloading = false
                            val downloaded = File(outputDir, fileName)
                            val expectedMd5 = MainActivity.app!!.apkFiles["apkmd5"] ?: "N/A"
                            if (downloaded.exists() && downloaded.length() != 0L && md5Hex(downloaded) == expectedMd5) {
                                isUpdateReady = true
                                binding.versionText.setText(R.string.go)
                                binding.progressLayout.visibility = View.VISIBLE
                            } else {
                                downloaded.delete()
                                Logger.log("ServersFragment | APK | MD5 не совпадает")
                            }
                        }
                        is DownloadResult.FileError -> {
                            // Ошибка скачивания
                            isDownloading = false
                            Logger.log("ServersFragment | APK | Ошибка скачивания | ${result.message}")
                        }
                        else -> {}
                    }
                }
            }
        }
        Logger.log("ServersFragment | startDownloadNewApp end")
    }

    /**
     * Reads the whole file into memory and returns its MD5 as lowercase hex. BigInteger(1, ...)
     * treats the digest as positive, so no minus sign appears.
     */
    private fun md5Hex(file: File): String {
        val digest = MessageDigest.getInstance("MD5").digest(file.readBytes())
        return BigInteger(1, digest).toString(16)
    }

    /**
     * Refuses an empty nick, then acts only when internetStatus holds true. Both false and a
     * not-yet-set null value give the connection toast. With a connection, checkDownloads runs on
     * the IO dispatcher unless isUnpacking is set.
     */
    fun startPlay() {
        Logger.log("ServersFragment | startPlay start")
        val nickEmpty = binding.nickInput.text.length == ZERO_VALUE
        if (nickEmpty) {
            showToast("Ник пуст!")
        } else {
            val connected = MainActivity.internetStatus.value
            when (connected) {
                true -> {
                    if (!isUnpacking) {
                        if (MainActivity.app != null) {
                            GlobalScope.launch(Dispatchers.IO) {
                                MainActivity.app!!.checkDownloads()
                            }
                        }
                    } else {
                        showToast("Файлы распаковываются! Подожди")
                    }
                }

                else -> {
                    showToast("Проверь интернет соединение и повтори попытку")
                }
            }
        }
        Logger.log("ServersFragment | startPlay end")
    }

    /**
     * Detaches all nine observers attached in onViewCreated, using the same field instances.
     */
    override fun onDestroyView(){
        Logger.log("ServersFragment | onDestroyView start")
        super.onDestroyView()
        MainActivity.internetStatus.removeObserver(mainActivityObserver)
        // The APK download ends with the view; the next onViewCreated starts it again.
        isDownloading = false
        viewModel.selectedTimes.removeObserver(selectedTimeObserver)
        nicksViewModel.nickData.removeObserver(nicksObserver)
        val app = MainActivity.app
        if (app != null) {
            app.listLoaded.removeObserver(listLoadingObserver)
            app.listReady.removeObserver(listLoadedObserver)
            app.listUpdated.removeObserver(listUpdatedObserver)
            app.unpacking.removeObserver(unpackingObserver)
            app.listStatus.removeObserver(listErrorObserver)
            app.downloadStatus.removeObserver(filesCheckedObserver)
        }
        Logger.log("ServersFragment | onDestroyView end")
    }

    /**
     * Refreshes the adapter behind nickInput's suggestions every time the screen resumes.
     */
    override fun onResume() {
        Logger.log("ServersFragment | onResume start")
        super.onResume()
        nicksViewModel.refreshAdapter()
        Logger.log("ServersFragment | onResume end")
    }
}
