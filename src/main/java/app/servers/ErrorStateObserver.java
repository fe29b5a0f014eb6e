/*
 * Observes LiveData for a ServersFragment, branching on type. Type 0 reads an integer error code
 * for the config fetch and updates the status panel. Any other type reads a boolean unpacking
 * flag, warns the user once when unpacking starts, and keeps the fragment's isUnpacking field in
 * step with that flag.
 */
package app.servers;

import androidx.lifecycle.Observer;

import com.ralnetix.launcher.servers.ServersFragment;
import com.ralnetix.launcher.R;

import com.ralnetix.launcher.databinding.ServersBinding;

import kotlin.jvm.internal.Intrinsics;

import util.Logger;

public final class ErrorStateObserver implements Observer {

    /**
     * 0 selects the error-code branch and any other value the unpacking branch; each branch casts
     * the observed value to a different type.
     */
    public final int type;
    public final ServersFragment fragment;

    public ErrorStateObserver(ServersFragment serversFragment, int i) {
        this.type = i;
        this.fragment = serversFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int i = this.type;
        ServersFragment serversFragment = this.fragment;
        switch (i) {
            case 0:
                int intValue = ((Integer) obj).intValue();
                Intrinsics.checkNotNullParameter(serversFragment, "this$0");
                Logger.log("ServersFragment | errorCheckConfigObserver start | " + intValue);
                // Any nonzero code first stops the spinner and hides the error view, while code 0
                // leaves the panel untouched.
                if (intValue != 0) {
                    ServersBinding binding = serversFragment.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding.configProgress.setVisibility(8);
                    ServersBinding binding2 = serversFragment.binding;
                    if (binding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding2.configErrorView.setVisibility(8);
                }
                // For code 1 only the text changes and the error view stays hidden. Code 2 sets
                // its own text and shows the error view again. Any other nonzero code gets only
                // the hiding done above.
                if (intValue == 1) {
                    ServersBinding binding3 = serversFragment.binding;
                    if (binding3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding3.configStatusText.setText(serversFragment.getString(R.string.list_error_no_internet));
                } else if (intValue == 2) {
                    ServersBinding binding4 = serversFragment.binding;
                    if (binding4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding4.configStatusText.setText(serversFragment.getString(R.string.list_error_loading));
                    ServersBinding binding5 = serversFragment.binding;
                    if (binding5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding5.configErrorView.setVisibility(0);
                }
                Logger.log("ServersFragment | errorCheckConfigObserver end");
                return;
            default:
                boolean booleanValue = ((Boolean) obj).booleanValue();
                Intrinsics.checkNotNullParameter(serversFragment, "this$0");
                Logger.log("ServersFragment | needUnpackingObserver start | " + booleanValue);
                // The toast appears only on a change from false to true, so a repeated true during
                // unpacking does not show it again.
                if (booleanValue && !serversFragment.isUnpacking) {
                    serversFragment.showToast("Файлы распаковываются! Подожди");
                }
                // The next change and the closing log both read isUnpacking, so it must follow the
                // flag in both directions.
                if (serversFragment.isUnpacking != booleanValue) {
                    serversFragment.isUnpacking = booleanValue;
                }
                Logger.log("ServersFragment | needUnpackingObserver end | " + serversFragment.isUnpacking);
                return;
        }
    }
}
