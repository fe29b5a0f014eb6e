/*
 * Observes boolean LiveData for a ServersFragment and reacts in one of two ways, chosen by type.
 * Type 0 watches whether the config list is being fetched and, when that is true, puts the screen
 * into its loading state. Any other type watches for config updates and rebuilds the servers list.
 * The branch that touches views needs the fragment's binding to be set already; otherwise an
 * UninitializedPropertyAccessException is thrown.
 */
package app.servers;

import androidx.lifecycle.Observer;

import app.config.ConfigList;

import com.ralnetix.launcher.MainActivity;
import com.ralnetix.launcher.R;
import com.ralnetix.launcher.servers.ServersFragment;

import com.ralnetix.launcher.databinding.ServersBinding;

import kotlin.jvm.internal.Intrinsics;

import util.Logger;

public final class ConfigStateObserver implements Observer {

    /**
     * 0 selects the loading-state branch, and any other value selects the config-update branch.
     */
    public final int type;
    public final ServersFragment fragment;

    public ConfigStateObserver(ServersFragment serversFragment, int i) {
        this.type = i;
        this.fragment = serversFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int i = this.type;
        ServersFragment serversFragment = this.fragment;
        // The cast expects the observed LiveData to hold a non-null Boolean; a null value would
        // throw here before either branch runs.
        boolean booleanValue = ((Boolean) obj).booleanValue();
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(serversFragment, "this$0");
                Logger.log("ServersFragment | runningGetConfigObserver start | " + booleanValue);
                // False does nothing here, because the loading views are cleared by the success
                // and error observers instead.
                if (booleanValue) {
                    ServersBinding binding = serversFragment.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // 0 is View.VISIBLE, so the status panel appears with the loading text and the
                    // spinner.
                    binding.configStatusLayout.setVisibility(0);
                    ServersBinding binding2 = serversFragment.binding;
                    if (binding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding2.configStatusText.setText(serversFragment.getString(R.string.list_loading));
                    ServersBinding binding3 = serversFragment.binding;
                    if (binding3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding3.configProgress.setVisibility(0);
                    ServersBinding binding4 = serversFragment.binding;
                    if (binding4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // 8 is View.GONE, which removes an error view left over from an earlier failed
                    // fetch.
                    binding4.configErrorView.setVisibility(8);
                    ServersBinding binding5 = serversFragment.binding;
                    if (binding5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // 4 is View.INVISIBLE, which hides the list and the controls but keeps their
                    // layout space, so the screen does not shift when they are shown again.
                    binding5.serversList.setVisibility(4);
                    ServersBinding binding6 = serversFragment.binding;
                    if (binding6 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding6.serversControls.setVisibility(4);
                }
                Logger.log("ServersFragment | runningGetConfigObserver end");
                return;
            default:
                Intrinsics.checkNotNullParameter(serversFragment, "this$0");
                Logger.log("ServersFragment | configUpdatedObserver start | " + booleanValue);
                // listReady is reset and serversInitialized cleared before initServersList runs,
                // so the list is built again with the new config. Nothing happens while
                // MainActivity.app is null.
                if (booleanValue) {
                    ConfigList configList = MainActivity.app;
                    if (configList != null) {
                        configList.listReady.setValue(Boolean.FALSE);
                        serversFragment.getServersViewModel().serversInitialized = false;
                        serversFragment.getServersViewModel().initServersList();
                    }
                }
                Logger.log("ServersFragment | configUpdatedObserver end");
                return;
        }
    }
}
