/*
 * Receives the result map of a request for several permissions, keyed by permission with true for
 * each one granted, and sends the permissions fragment either on to the config screen or to the
 * rationale.
 */
package callbacks;

import androidx.activity.result.ActivityResultCallback;

import com.ralnetix.launcher.PermissionsFragment;

import java.util.Map;

import util.Logger;

/**
 * The answer to the permission request: a grant of every permission goes on to the config screen,
 * a denial shows why they are needed.
 */
public final class PermissionRequestCallback implements ActivityResultCallback<Map<String, Boolean>> {

    public final PermissionsFragment fragment;

    public PermissionRequestCallback(PermissionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(Map<String, Boolean> granted) {
        Logger.log("PermissionsFragment | permissions | " + granted);
        // An empty map counts as a denial and shows the rationale, and so does a single false
        // among several grants.
        if (!granted.isEmpty() && !granted.containsValue(Boolean.FALSE)) {
            fragment.initConfigFragment();
        } else {
            fragment.showPermissionRationale();
        }
    }
}
