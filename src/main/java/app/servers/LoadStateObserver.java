/*
 * Observes LiveData for either a ServersFragment or a ConfigFragment, chosen by type. Type 0
 * reacts to a successful config fetch by swapping the status panel for the servers list and
 * building that list. Type 1 receives a pair of numbers for the selected server and either starts
 * play or updates the nick button. Any other type hides the ConfigFragment's progress bar. Each
 * branch casts fragment to its own class, so the type and the fragment given to the constructor
 * must match.
 */
package app.servers;

import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import app.solver.ConfigBinding;

import com.ralnetix.launcher.config.ConfigFragment;
import com.ralnetix.launcher.servers.ServersFragment;

import com.ralnetix.launcher.databinding.ServersBinding;

import kotlin.jvm.internal.Intrinsics;

import util.Logger;

public final class LoadStateObserver implements Observer {

    public final int type;
    /**
     * Held as the common Fragment supertype; a fragment that does not fit the type fails with a
     * ClassCastException in onChanged.
     */
    public final Fragment fragment;

    public LoadStateObserver(int i, Fragment fragment) {
        this.type = i;
        this.fragment = fragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int i = this.type;
        Fragment fragment = this.fragment;
        switch (i) {
            case 0:
                ServersFragment serversFragment = (ServersFragment) fragment;
                boolean booleanValue = ((Boolean) obj).booleanValue();
                Intrinsics.checkNotNullParameter(serversFragment, "this$0");
                Logger.log("ServersFragment | successGetConfigObserver start | " + booleanValue);
                if (booleanValue) {
                    ServersBinding binding = serversFragment.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // GONE removes the loading panel. The list and the controls, which were
                    // INVISIBLE during loading, become VISIBLE before initServersList fills them.
                    binding.configStatusLayout.setVisibility(8);
                    ServersBinding binding2 = serversFragment.binding;
                    if (binding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding2.serversList.setVisibility(0);
                    ServersBinding binding3 = serversFragment.binding;
                    if (binding3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding3.serversControls.setVisibility(0);
                    serversFragment.getServersViewModel().initServersList();
                }
                Logger.log("ServersFragment | successGetConfigObserver end");
                return;
            case 1:
                ServersFragment serversFragment2 = (ServersFragment) fragment;
                kotlin.Pair server = (kotlin.Pair) obj;
                Intrinsics.checkNotNullParameter(serversFragment2, "this$0");
                Intrinsics.checkNotNullParameter(server, "it");
                Logger.log("ServersFragment | selectedServerObserver start | " + server);
                // The first value is subtracted from the second. For example, (1000, 1100) gives
                // 100, which is within 1 to 250, so play starts. (1000, 1000) gives 0 and (1000,
                // 1300) gives 300, and both only refresh the nick button.
                long difference = ((Number) server.getSecond()).longValue() - ((Number) server.getFirst()).longValue();
                if (1L <= difference && difference < 251L) {
                    serversFragment2.startPlay();
                } else {
                    serversFragment2.controlSetNickButton();
                }
                Logger.log("ServersFragment | selectedServerObserver end");
                return;
            default:
                ConfigFragment configFragment = (ConfigFragment) fragment;
                int intValue = ((Integer) obj).intValue();
                Intrinsics.checkNotNullParameter(configFragment, "this$0");
                // Any nonzero value hides the bar, while 0 leaves it as it is.
                if (intValue != 0) {
                    ConfigBinding configBinding = configFragment.binding;
                    if (configBinding != null) {
                        ((ProgressBar) configBinding.progressBar).setVisibility(8);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                }
                return;
        }
    }
}
