/*
 * Handles a click by asking the shared ConfigList to check the list again; the click does nothing
 * while MainActivity.app is null.
 */
package app.servers;

import android.view.View;

import app.config.ConfigList;

import com.ralnetix.launcher.MainActivity;
import com.ralnetix.launcher.servers.ServersFragment;

public final class ConnectClickListener implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ConfigList configList = MainActivity.app;
        if (configList != null) {
            configList.checkList();
        }
    }
}
