/*
 * Handles a fragment result bundle about nicks. A non-empty "SetNick" value becomes the current
 * nick, and when "UpdateNickList" is set, the nick list in NicksViewModel is replaced by
 * "NewNickList", saved and shown again.
 */
package app.servers;

import android.os.Bundle;

import com.ralnetix.launcher.servers.ServersFragment;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class SetNickResultListener extends Lambda implements Function2 {
    public final ServersFragment fragment;

    public SetNickResultListener(ServersFragment fragment) {
        super(2);
        this.fragment = fragment;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        String requestKey = (String) obj;
        Bundle bundle = (Bundle) obj2;
        Intrinsics.checkNotNullParameter(requestKey, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        String string = bundle.getString("SetNick");
        ServersFragment serversFragment = this.fragment;
        // A null or empty SetNick leaves the current nick unchanged. The two parts are
        // independent, so a bundle may carry either one or both.
        if (string != null && string.length() > 0) {
            serversFragment.saveNick(string);
        }
        if (bundle.getBoolean("UpdateNickList")) {
            ArrayList<String> stringArrayList = bundle.getStringArrayList("NewNickList");
            if (stringArrayList != null) {
                // The list is cleared before addAll, so the new list replaces the old one rather
                // than merging with it. It is then saved, and the adapter is refreshed last.
                serversFragment.getNicksViewModel().nicks.clear();
                serversFragment.getNicksViewModel().nicks.addAll(stringArrayList);
                serversFragment.getNicksViewModel().saveNicks();
                serversFragment.getNicksViewModel().refreshAdapter();
            }
        }
        return Unit.INSTANCE;
    }
}
