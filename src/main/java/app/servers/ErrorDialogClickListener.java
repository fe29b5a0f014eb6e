/*
 * Handles clicks on the servers screen by navigating through the fragment's NavController. Type 0
 * opens the saved nicks screen, and any other type opens the passwords screen.
 */
package app.servers;

import android.view.View;

import com.ralnetix.launcher.servers.ServersFragment;
import com.ralnetix.launcher.R;

import kotlin.jvm.internal.Intrinsics;
import androidx.navigation.fragment.NavHostFragment;

public final class ErrorDialogClickListener implements View.OnClickListener {

    public final int type;
    public final ServersFragment fragment;

    public ErrorDialogClickListener(ServersFragment serversFragment, int i) {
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
                // navigate throws if the current destination has no such action, so this works
                // only while the servers screen is the current destination.
                NavHostFragment.findNavController(serversFragment).navigate(R.id.action_servers_to_saved_nicks);
                return;
            default:
                Intrinsics.checkNotNullParameter(serversFragment, "this$0");
                NavHostFragment.findNavController(serversFragment).navigate(R.id.action_servers_to_passwords);
                return;
        }
    }
}
