/*
 * Handles clicks on the servers screen, with the action fixed by the type passed at construction.
 * Type 0 copies the nick remembered for the current server address into the nick LiveData, and any
 * other type starts play.
 */
package app.servers;

import android.view.View;

import com.ralnetix.launcher.servers.ServersFragment;

import kotlin.jvm.internal.Intrinsics;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Chooses the branch in onClick: only 0 is special, and every other value falls through to
     * startPlay.
     */
    public final int type;
    public final ServersFragment fragment;

    public ActionClickListener(ServersFragment serversFragment, int i) {
        this.type = i;
        this.fragment = serversFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.type;
        ServersFragment serversFragment = this.fragment;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(serversFragment, "this$0");
                String nickForIp = serversFragment.getServersViewModel().getNickForIp(serversFragment.getServersViewModel().currentIp);
                // An empty result means no nick is stored for this address, so nickData is left as
                // it is and its observers are not notified.
                if (nickForIp.length() > 0) {
                    serversFragment.getNicksViewModel().nickData.setValue(nickForIp);
                    return;
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(serversFragment, "this$0");
                serversFragment.startPlay();
                return;
        }
    }
}
