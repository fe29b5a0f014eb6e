/*
 * Watches the view model's download flag and moves the config screen's navigation to the download
 * destination when the flag becomes true.
 */
package app.config;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.navigation.fragment.NavHostFragment;

import com.ralnetix.launcher.R;

/**
 * Config screen: game parts are missing, so the download screen opens.
 */
public final class ConfigObserver implements Observer<Boolean> {

    public final int type;
    public final Fragment fragment;

    public ConfigObserver(int type, Fragment fragment) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Boolean missing) {
        // Boolean.TRUE.equals is false for both null and false, so only a posted true navigates;
        // navigate throws if the current destination has no such action.
        if (Boolean.TRUE.equals(missing)) {
            NavHostFragment.findNavController(fragment).navigate(R.id.action_config_to_download);
        }
    }
}
