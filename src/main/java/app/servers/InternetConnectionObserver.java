/*
 * Reacts to connectivity changes, but only while the ConfigList status is 1 or 2. These are the
 * codes the error observer shows as no internet and as a loading error.
 */
package app.servers;

import androidx.lifecycle.Observer;

import app.config.ConfigList;

import com.ralnetix.launcher.MainActivity;
import com.ralnetix.launcher.servers.ServersFragment;

import kotlin.jvm.internal.Intrinsics;

import util.Logger;

public final class InternetConnectionObserver implements Observer {

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        boolean booleanValue = ((Boolean) obj).booleanValue();
        Logger.log("ServersFragment | internetConnectionObserver start | " + booleanValue);
        ConfigList configList = MainActivity.app;
        if (configList != null) {
            Integer status = configList.listStatus.getValue();
            // Any other status, null included, stops here, so a connection change during a fetch
            // or after a success does not start a new check.
            if (status == null || status.intValue() != 1) {
                ConfigList configList2 = MainActivity.app;
                Intrinsics.checkNotNull(configList2);
                Integer status2 = configList2.listStatus.getValue();
                if (status2 == null || status2.intValue() != 2) {
                    Logger.log("ServersFragment | internetConnectionObserver end");
                    return;
                }
            }
            // For example, with status 2 a connection coming back (true) calls checkList to fetch
            // again, while a lost connection sets status 1, which shows the no-internet text.
            if (booleanValue) {
                ConfigList configList3 = MainActivity.app;
                Intrinsics.checkNotNull(configList3);
                configList3.checkList();
            } else {
                ConfigList configList3 = MainActivity.app;
                Intrinsics.checkNotNull(configList3);
                configList3.listStatus.setValue(1);
            }
        }
        Logger.log("ServersFragment | internetConnectionObserver end");
    }
}
