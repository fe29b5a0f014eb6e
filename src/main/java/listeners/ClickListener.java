/*
 * Starts the fragment's request for the permissions in Logger.PERMISSIONS; the answer arrives in
 * PermissionRequestCallback.
 */
package listeners;

import android.view.View;

import com.ralnetix.launcher.PermissionsFragment;

import util.Logger;

/**
 * The permissions screen's button (type 0): asks for the permissions Logger.hasPermissions checks.
 */
public final class ClickListener implements View.OnClickListener {

    public final int type;
    public final PermissionsFragment fragment;

    public ClickListener(int type, PermissionsFragment fragment) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onClick(View view) {
        fragment.permissionRequestLauncher.launch(Logger.PERMISSIONS);
    }
}
