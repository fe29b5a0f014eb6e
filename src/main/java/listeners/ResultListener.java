/*
 * Ignores the result code and checks the permissions again itself; if they are all held now, the
 * permissions fragment goes on to the config screen, and otherwise nothing changes.
 */
package listeners;

import android.content.Context;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.ralnetix.launcher.PermissionsFragment;

import util.Logger;

/**
 * Back from an activity started for a result (the settings screen): goes on once the permissions
 * are granted.
 */
public final class ResultListener implements ActivityResultCallback<ActivityResult> {

    public final PermissionsFragment fragment;

    public ResultListener(PermissionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        // getContext is null once the fragment is detached, and in that case the check is skipped.
        Context context = fragment.getContext();
        if (context != null && Logger.hasPermissions(context)) {
            fragment.initConfigFragment();
        }
    }
}
