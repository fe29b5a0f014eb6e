/*
 * Watches the config view model's finish flag and moves the config screen's navigation to the
 * servers destination once the flag becomes true, as ConfigObserver does for the download route.
 */
package app.download;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.navigation.fragment.NavHostFragment;

import com.ralnetix.launcher.R;

/**
 * Config screen: the list is read and the game parts are in place, so the servers screen opens.
 */
public final class DownloadObserver implements Observer<Boolean> {

    public final int type;
    public final Fragment fragment;

    public DownloadObserver(int type, Fragment fragment) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Boolean finished) {
        // Null and false are ignored, so only a posted true navigates; navigate throws if the
        // current destination lacks this action.
        if (Boolean.TRUE.equals(finished)) {
            NavHostFragment.findNavController(fragment).navigate(R.id.action_config_to_servers);
        }
    }
}
