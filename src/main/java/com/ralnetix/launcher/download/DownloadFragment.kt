/*
 * Shows download progress and drives DownloadViewModel. onViewCreated binds the layout, observes
 * the view model's status, progress and error LiveData plus MainActivity's internet and power-save
 * flags, sets up the downloader and preferences on the first pass, and calls startDownload. Each
 * observer is a stored field so onDestroyView can remove it; the extensions at the end turn values
 * into view updates or retries. A download stopped as crashed or noInternet restarts on resume,
 * when internet returns, when power saving turns off, or from the retry button.
 */
package com.ralnetix.launcher.download

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import app.download.DownloadBackCallback
import app.download.DownloadViewModel
import app.download2.Downloader
import com.ralnetix.launcher.MainActivity
import com.ralnetix.launcher.R
import com.ralnetix.launcher.databinding.DownloadFragmentBinding
import util.Logger

class DownloadFragment : Fragment(R.layout.download_fragment) {

    /**
     * viewModels scopes the model to this fragment, so the downloader and prefs set below survive
     * view recreation and are only built while still null.
     */
    private val viewModel: DownloadViewModel by viewModels()
    private lateinit var binding: DownloadFragmentBinding

    /**
     * Kept as fields rather than passed inline so the very instances added here can be removed
     * later.
     */
    private val statusObserver = Observer<String> { viewModel.showStatus(it) }
    private val detailObserver = Observer<String> { viewModel.showDetail(it) }
    private val progressObserver = Observer<Int> { viewModel.showProgress(it) }
    private val unpackObserver = Observer<Boolean> { viewModel.onUnpackDone(it) }
    private val crashObserver = Observer<Boolean> { viewModel.onCrashed(it) }
    private val noInternetObserver = Observer<Boolean> { viewModel.onNoInternet(it) }
    private val tryAgainObserver = Observer<Boolean> { viewModel.onTryAgain(it) }
    private val internetObserver = Observer<Boolean> { viewModel.onInternetError(it) }
    private val powerSaveObserver = Observer<Boolean> { viewModel.onPowerSaveChange(it) }

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = DownloadFragmentBinding.bind(view)

        MainActivity.internetStatus.observe(viewLifecycleOwner, internetObserver)
        MainActivity.powerSaveStatus.observe(viewLifecycleOwner, powerSaveObserver)

        // Tied to the view lifecycle, so the callback is dropped together with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, DownloadBackCallback(true))

        // The button only shows while crashed or noInternet is true, as set in showRetry.
        binding.download.setOnClickListener { viewModel.startDownload() }

        viewModel.statusText.observe(viewLifecycleOwner, statusObserver)
        viewModel.detailText.observe(viewLifecycleOwner, detailObserver)
        viewModel.progress.observe(viewLifecycleOwner, progressObserver)
        viewModel.unpackDone.observe(viewLifecycleOwner, unpackObserver)
        viewModel.crashed.observe(viewLifecycleOwner, crashObserver)
        viewModel.noInternet.observe(viewLifecycleOwner, noInternetObserver)
        viewModel.tryAgain.observe(viewLifecycleOwner, tryAgainObserver)

        // Выбор зеркала и настроек загрузки при первом запуске
        val model = viewModel
        if (model.downloader == null) {
            Logger.log("DownloadViewModel | playerFromRussia: ${MainActivity.app!!.russiaDetected}")
            // The mirror is chosen once per ViewModel from russiaDetected. app!! throws if
            // MainActivity has not created it yet.
            model.downloader = if (MainActivity.app!!.russiaDetected) {
                Logger.log("DownloadViewModel | Downloader: https://cdn-one.example")
                Downloader("https://cdn-one.example/mobile/")
            } else {
                Logger.log("DownloadViewModel | Downloader: https://cdn-two.example")
                Downloader("https://cdn-two.example/mobile/")
            }
            Logger.log("DownloadViewModel | list: ${MainActivity.app!!.listText}")
        }
        // The file comes from the Application context held by the view model, not from the
        // fragment.
        if (model.prefs == null) {
            model.prefs = model.getApplication<Application>().getSharedPreferences("Downloads", Context.MODE_PRIVATE)
        }

        // Runs on every onViewCreated, not only the first, so returning to this screen calls
        // startDownload again.
        viewModel.startDownload()
    }

    override fun onPause() {
        super.onPause()
        // postValue delivers the flag later on the main thread; onResume posts false, so paused
        // follows the fragment's visibility.
        viewModel.paused.postValue(true)
    }

    override fun onResume() {
        super.onResume()
        viewModel.paused.postValue(false)
        // A download stopped by a crash or missing internet is retried on each resume.
        if (viewModel.crashed.value == true || viewModel.noInternet.value == true) viewModel.startDownload()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        MainActivity.internetStatus.removeObserver(internetObserver)
        MainActivity.powerSaveStatus.removeObserver(powerSaveObserver)
        viewModel.statusText.removeObserver(statusObserver)
        viewModel.detailText.removeObserver(detailObserver)
        viewModel.progress.removeObserver(progressObserver)
        viewModel.unpackDone.removeObserver(unpackObserver)
        viewModel.crashed.removeObserver(crashObserver)
        viewModel.noInternet.removeObserver(noInternetObserver)
        viewModel.tryAgain.removeObserver(tryAgainObserver)
    }

    // What the observers show: each takes its LiveData's value.
    private fun DownloadViewModel.showStatus(status: String) {
        binding.statusText.text = status
    }

    private fun DownloadViewModel.showDetail(detail: String) {
        binding.detailText.text = detail
    }

    private fun DownloadViewModel.showProgress(percent: Int) {
        binding.progressBar.progress = percent
        // For example, a progress of 42 fills the bar to 42 and shows the text 42%.
        binding.percentText.text = "$percent%"
    }

    /** All parts are unpacked: on to the servers screen. */
    private fun DownloadViewModel.onUnpackDone(done: Boolean) {
        if (done) findNavController().navigate(R.id.action_download_to_servers)
    }

    /**
     * The Boolean is ignored; showRetry reads crashed and noInternet itself, so a change in either
     * updates the button.
     */
    private fun DownloadViewModel.onCrashed(crashed: Boolean) = showRetry()

    private fun DownloadViewModel.onNoInternet(unavailable: Boolean) {
        if (unavailable) binding.detailText.setText(R.string.list_error_no_internet)
        showRetry()
    }

    private fun DownloadViewModel.onTryAgain(retrying: Boolean) {
        // Only true changes the text; false leaves the current detail text in place.
        if (retrying) binding.detailText.setText(R.string.retry)
    }

    /** Internet is back after the download stopped for want of it: go on. */
    private fun DownloadViewModel.onInternetError(internet: Boolean) {
        // LiveData also delivers the current value when observing starts, so this check can run
        // right after onViewCreated.
        if (internet && noInternet.value == true) startDownload()
    }

    /** Power saving is off after it stopped the download: go on. */
    private fun DownloadViewModel.onPowerSaveChange(powerSave: Boolean) {
        // The crash flag, not a power-save flag, gates this: any stop recorded as crashed is
        // retried once power saving is off.
        if (!powerSave && crashed.value == true) startDownload()
    }

    /** The retry button shows while the download is stopped. */
    private fun DownloadViewModel.showRetry() {
        // For example, crashed false and noInternet true gives VISIBLE; both false or unset gives
        // GONE.
        binding.download.visibility = if (crashed.value == true || noInternet.value == true) View.VISIBLE else View.GONE
    }
}
